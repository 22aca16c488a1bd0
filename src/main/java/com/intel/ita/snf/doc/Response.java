package com.intel.ita.snf.doc;

/**
 * Response object: a message id and its status
 */
public class Response {
    /**
     * Both fields are final, so a Response never changes after construction.
     */
    public final long messageId;
    public final String status;

    public Response(long messageId, String status){
        this.messageId = messageId;
        this.status = status;
    }
}
