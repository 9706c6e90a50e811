package com.galvonex.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A MutableLiveData that may be set from any thread: a value set off the main thread is handed to
 * the main thread and reaches the observers there, every value in the order it was set.
 */
public class ThreadMutableLiveData<T> extends MutableLiveData<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Counts the values set, so that event observers see each value once.
     */
    private int mVersion;

    @Override
    public void setValue(final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mVersion++;
            super.setValue(value);
        } else {
            MAIN.post(() -> setValue(value));
        }
    }

    /**
     * Observes the non-null values, the current one included.
     */
    public void observeValue(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        observe(owner, new EntityObserver<T>() {
            @Override
            public void onEntityChanged(T value) {
                observer.onChanged(value);
            }
        });
    }

    public void bindObserver(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        observeValue(owner, observer);
    }

    /**
     * Observes the values set from now on, each once: neither the current value nor a value
     * already seen is delivered again.
     */
    public void observeEvent(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        final int[] seen = {mVersion};
        observe(owner, value -> {
            if (mVersion > seen[0]) {
                seen[0] = mVersion;
                observer.onChanged(value);
            }
        });
    }

    public void subscribe(@NonNull LifecycleOwner owner, @NonNull Subscriber<T> subscriber) {
        observeEvent(owner, subscriber::onChanged);
    }

    public interface Subscriber<T> {
        void onChanged(T value);
    }

    /**
     * An observer that is told of non-null values only.
     */
    public abstract static class EntityObserver<T> implements Observer<T> {

        @Override
        public void onChanged(T value) {
            if (value != null) {
                onEntityChanged(value);
            }
        }

        public abstract void onEntityChanged(T value);
    }
}
