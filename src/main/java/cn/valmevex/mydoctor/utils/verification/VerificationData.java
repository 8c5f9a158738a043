package cn.valmevex.mydoctor.utils.verification;

/**
 * 图形验证码
 */

public class VerificationData {
    // 手机号
    public String phoneNumber;
    // 图形验证码来源key
    public String sourceKey;
    // 图形验证码类型
    public String type;
    // 图形验证码数据
    public String data;
    // 图形验证码签名
    public String signature;
    // 用户输入验证码
    public String code;
}
