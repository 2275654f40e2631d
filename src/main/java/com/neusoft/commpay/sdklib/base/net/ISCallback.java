package com.neusoft.commpay.sdklib.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.sdklib.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the SDK: the reply (or the failure) is handed on on the main thread, as
 * onSuccess for a 2xx reply with a body, else as onFailure with its kind and a message to show.
 */
public abstract class ISCallback<T> implements Callback<T> {

    private final Context context;
    private final Class<T> clazz;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Response<T> response;

    public ISCallback(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    public abstract void onSuccess(int statusCode, T body);

    public abstract void onFailure(NetErrorKind kind, String message);

    /**
     * @return the reply being handed on (headers, cookies); null before the reply or after a failure
     */
    public Response<T> getResponse() {
        return response;
    }

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ISCallback.this.response = response;
                if (response.isSuccessful() && clazz.isInstance(response.body())) {
                    onSuccess(response.code(), response.body());
                } else if (response.isSuccessful()) {
                    onFailure(NetErrorKind.CONVERSION, context.getString(R.string.msg_error_iscallback_conversion));
                } else {
                    onFailure(NetErrorKind.HTTP, context.getString(R.string.msg_error_iscallback_http, response.code()));
                }
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (t instanceof JsonProcessingException) {
                    onFailure(NetErrorKind.CONVERSION, context.getString(R.string.msg_error_iscallback_conversion));
                } else if (t instanceof IOException) {
                    onFailure(NetErrorKind.NETWORK, context.getString(R.string.msg_error_iscallback_net_failed));
                } else {
                    onFailure(NetErrorKind.UNEXPECTED, String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
