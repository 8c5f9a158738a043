package cn.valmevex.mydoctor.framework;

/**
 * Error body of the API: an error code and a message for the user. Public fields, so
 * JsonEntityMapper fills them from the keys of the same name.
 */
public class ApiError {
    public String error;
    public String message;

    public ApiError() {
    }

    public ApiError(String error, String message) {
        this.error = error;
        this.message = message;
    }

    public String getError() {
        return error;
    }

    /**
     * The error code, e.g. "E_PASSPORT.PASSPORT.NOTEXIST".
     */
    public String getCode() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
