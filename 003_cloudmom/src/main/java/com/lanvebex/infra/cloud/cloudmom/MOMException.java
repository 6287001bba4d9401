package com.lanvebex.infra.cloud.cloudmom;

/**
 * metier exception in the msg service.
 */
public class MOMException extends Exception {
    
    public enum errorCode {
        None,
        UserError
        }
    

    /**
     * Set by both constructors; None unless a cause or the caller supplies another code.
     */
    private errorCode _errorCode;
    
    /** Exception metier constructor with detail message.
     * @param message detailed message
     * @param e parent exception, whose error code is kept when it is a MOMException
     */
    public MOMException(String message, Throwable e) {
        // A wrapping MOMException inherits the cause's code, so UserError survives rethrows.
        super(message, e);
        if (e instanceof MOMException)
            _errorCode = ((MOMException)e).getErrorCode();
        else
            _errorCode = errorCode.None;
    }
    
    /** Exception metier constructor with detail message.
     * @param message detailed message
     * @param errorCode error code
     */
    public MOMException(String message, errorCode errorCode) {
        // Only UserError gets the "[USER ERROR] " prefix; the code is kept separately.
        super((errorCode == errorCode.UserError) ? ("[USER ERROR] " + message) : message);
        _errorCode = errorCode;
    }
    
    public errorCode getErrorCode(){
        return _errorCode;
    }
}
