/*
 * Loads per-day game counts for one month and hands them to a CountsCallback as a SparseIntArray
 * keyed by date. Results go into a static map that all instances share, so a month that another
 * instance already fetched is answered from memory through a Handler post instead of a request.
 * pendingMonths stops repeat calls for a month, and each failure path removes the month from it so
 * a later call can retry.
 */
package com.garlavo.lidom.presenter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.lidom.nlservices.bean.NLSGameDate;
import com.garlavo.lidom.nlservices.request.NLSGameScheduleMonthRequest;
import com.garlavo.lidom.nlservices.response.NLSGameScheduleMonthResponse;
import com.garlavo.lidom.ui.callback.CountsCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GameCalendarPresenter extends BasePresenter<CountsCallback>
{
    // Game counts per month, shared by all presenter instances.
    private static final Map<String, SparseIntArray> monthCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * The callback is held separately from the base view and is set only in the constructor. This
     * class never calls setView, so detachView in destroy does not clear this field.
     */
    private final CountsCallback callback;
    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the presenter,
     * which is where cached counts are posted.
     */
    private Handler handler;
    /**
     * The months this instance has asked for. It is not synchronized, unlike the shared cache.
     */
    private final HashSet<String> pendingMonths = new HashSet<>();

    public GameCalendarPresenter(CountsCallback view)
    {
        this.callback = view;
        handler = new Handler();
    }

    public void loadMonthCounts(final String month)
    {
        // A month is removed from pendingMonths only when it fails, so it can be asked for again.
        // Once cached or loaded, later calls for it return here and deliver nothing.
        if (pendingMonths.contains(month))
            return;

        pendingMonths.add(month);

        if (monthCache.containsKey(month))
        {
            // Cached counts are delivered later on the handler's thread, not inside this call. The
            // cache is read again when the runnable runs.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onCountsLoaded(monthCache.get(month));
                }
            });
        }
        else
        {
            ServiceCallback<NLSGameScheduleMonthResponse> listener = new BaseCallback<NLSGameScheduleMonthResponse>()
            {
                @Override
                public void onResponse(NLSGameScheduleMonthResponse response)
                {
                    if (callback != null)
                    {
                        if (response != null)
                        {
                            SparseIntArray counts = new SparseIntArray();
                            List<NLSGameDate> dates = response.getGamedates();
                            if (dates != null)
                            {
                                for (NLSGameDate date : dates)
                                {
                                    // Entries with a null date, an empty date text or an empty
                                    // count text are skipped.
                                    if (date != null && !TextUtils.isEmpty(date.getDate()) && !TextUtils.isEmpty(date.getCount()))
                                    {
                                        // The key is the date with its hyphens removed and parsed
                                        // as an int, so text in yyyy-MM-dd form becomes the
                                        // eight-digit number yyyyMMdd. Integer.valueOf throws
                                        // NumberFormatException if either text is not numeric once
                                        // the hyphens are gone.
                                        counts.put(Integer.valueOf(date.getDate().replaceAll("-", "")), Integer.valueOf(date.getCount()));
                                    }
                                }
                            }

                            // The cache is shared by all instances, and a month with no dates is
                            // cached as an empty array. Nothing is cached when callback is null,
                            // since this block runs only inside that check.
                            monthCache.put(month, counts);
                            callback.onCountsLoaded(counts);
                        }
                        else
                        {
                            // A null response frees the month for a retry and reports onError with
                            // no exception.
                            pendingMonths.remove(month);
                            callback.onError(null);
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error)
                {
                    // A transport failure also frees the month before it reports the error.
                    pendingMonths.remove(month);
                    if (callback != null)
                        callback.onError(error);
                }

                @Override
                public void onError(String message)
                {
                    pendingMonths.remove(month);
                    if (callback != null)
                        callback.onMessage(message);
                }
            };

            // The request goes through addRequest, so it carries this presenter's tag and is
            // cancelled by destroy.
            NLSGameScheduleMonthRequest request = new NLSGameScheduleMonthRequest(month);
            addRequest(new ServiceRequest<>(request, listener, listener));
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Cached counts still posted are not delivered after teardown.
        handler.removeCallbacksAndMessages(null);
    }
}
