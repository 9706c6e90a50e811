/*
 * Mutable record of one request, with every field held as a string. Setters fill any subset of the
 * fields, and toString renders all of them, which Logger.report appends to its key.
 */
package com.galvonex.logging;

/**
 * One record of a request, as reported through {@link Logger#report(String, RequestLog)}.
 */
public class RequestLog {

    private String type;
    private String url;
    private String requestId;
    private String code;
    private String className;
    private String method;
    private String requestSize;
    private String cost;
    private String extra;

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestSize(String requestSize) {
        this.requestSize = requestSize;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Field order is fixed, and unset fields print as null. For example, setting only type to
        // "GET" gives "RequestLog{type=GET, url=null, requestId=null, …, extra=null}".
        return "RequestLog{type=" + type + ", url=" + url + ", requestId=" + requestId + ", code=" + code
                + ", className=" + className + ", method=" + method + ", requestSize=" + requestSize
                + ", cost=" + cost + ", extra=" + extra + "}";
    }
}
