package cn.valmevex.mydoctor.model;

/**
 * Upload ticket from /upload/request: the object key to store under and the upload token.
 */
public class YGQiNiu {

    public String key;
    public String token;
}
