package cn.valmevex.mydoctor.model;

/**
 * One question and answer of a WeClass lesson's history, read from JSON with Gson.
 */
public class QA {

    public String question;
    public String answer;
}
