package cn.valmevex.mydoctor.model;

/**
 * Placeholder row for the advertisement banner inserted into the insurance plan list. It is a
 * plan so it can sit in the same list; its cell loads the ads itself.
 */
public class YGInsuranceAds extends YGInsurancePlan {
}
