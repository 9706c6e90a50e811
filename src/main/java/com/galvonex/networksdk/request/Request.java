package com.galvonex.networksdk.request;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkResponse;
import com.galvonex.networksdk.network.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import okio.Okio;

/**
 * One call of the SDK: its URL, its listener, its timeout tier and how its answer is parsed.
 */
public abstract class Request<T> {

    /**
     * Timeout tiers, in seconds.
     */
    public enum TimeMaster {
        SHORT(15), MEDIUM(30), LONG(60);

        private final int value;

        TimeMaster(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final AtomicLong sSequence = new AtomicLong();

    private final String mRequestId = String.valueOf(sSequence.incrementAndGet());
    private final String mUrl;
    private final Response.ResponseListener<T> mListener;

    protected Request(String url, Response.ResponseListener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    /**
     * Unique per request; also the tag of its HTTP call.
     */
    public String requestId() {
        return mRequestId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Response.ResponseListener<T> getListener() {
        return mListener;
    }

    public TimeMaster getTimeMaster() {
        return TimeMaster.SHORT;
    }

    /**
     * Reads and closes the body. A status outside 2xx is a ServerException with that status; a
     * body that can't be parsed is a ParseException. Never returns null.
     */
    public Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try (InputStream data = networkResponse.getData()) {
            String body = Okio.buffer(Okio.source(data)).readUtf8();
            int status = networkResponse.getStatusCode();
            if (status < 200 || status >= 300) {
                return Response.error(new ServerException(status, null));
            }
            return Response.success(parse(body));
        } catch (NetworkException e) {
            return Response.error(e);
        } catch (IOException e) {
            return Response.error(new NetworkException(e));
        } catch (Exception e) {
            return Response.error(new ParseException(e));
        }
    }

    /**
     * The result of a 2xx body. A NetworkException thrown here is the request's error.
     */
    protected abstract T parse(String body) throws Exception;
}
