package com.galvonex.meeting.common.request

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galvonex.common.util.AppContext
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.Response

/**
 * A request listener that does nothing with a result and shows a failure's message in a toast.
 */
open class CommonResponseCallback<T> : Response.ResponseListener<T>() {

    override fun onSuccess(result: T) {
    }

    override fun onError(error: NetworkException) {
        toast(error.errorMessage)
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /**
         * Shows the text from any thread.
         */
        @JvmStatic
        fun toast(text: String) {
            main.post { Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show() }
        }
    }
}
