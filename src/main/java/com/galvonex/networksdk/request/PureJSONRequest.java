package com.galvonex.networksdk.request;

import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;

import org.json.JSONObject;

/**
 * A POST of a JSON body, answered by the envelope {"success", "errorCode", "error", "data"}. A
 * failed envelope is a ServerException with the server's code, message and data.
 */
public abstract class PureJSONRequest<T> extends Request<T> {

    protected PureJSONRequest(String url, Response.ResponseListener<T> listener) {
        super(url, listener);
    }

    public abstract String getPureJSON();

    @Override
    protected T parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        Object data = json.isNull("data") ? null : json.get("data");
        if (!json.optBoolean("success")) {
            throw new ServerException(json.optInt("errorCode"), json.isNull("error") ? null : json.getString("error"),
                    data == null ? null : data.toString());
        }
        return parseData(data);
    }

    /**
     * The result from the envelope's data: a JSONObject, JSONArray, String, Number, Boolean or null.
     */
    protected abstract T parseData(Object data) throws Exception;
}
