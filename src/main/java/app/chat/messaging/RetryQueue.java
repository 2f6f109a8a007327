/*
 * Holds requests in a static queue and resends them until a rule drops them. enqueueOrUpdate
 * either adds a new PendingRequest or, for an existing id, updates its acknowledged flag and
 * attempt bookkeeping. retryPending walks the queue and marks stale, over-retried, expired or
 * finished entries for removal. It resends the rest through the main activity's WebSocket and
 * applies the removals after the walk. Both methods lock on the instance's lock object, which must
 * be set before either is called, together with toRemove.
 */
package app.chat.messaging;

import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class RetryQueue
{

    /**
     * Static, so every RetryQueue instance reads and writes the same queue.
     */
    public static final LinkedBlockingQueue pendingRequests = new LinkedBlockingQueue();
    public Object lock;
    public ArrayList toRemove;

    /**
     * With flag false, a new entry is always appended, even if one with the same id already
     * exists. With flag true, the first entry whose requestId matches long1 is updated in place,
     * and nothing happens when no entry matches. long1 must be non-null in both paths, and integer
     * must be non-null when adding.
     */
    public final void enqueueOrUpdate(JSONObject jsonobject, Integer integer, Long long1, boolean flag, boolean flag1)
    {
        synchronized (this.lock) {
            if (flag) {
                Iterator pendingIterator = pendingRequests.iterator();

                PendingRequest pendingrequest = null;
                while (pendingIterator.hasNext())
                {
                    PendingRequest next = (PendingRequest) pendingIterator.next();
                    if (next.requestId == long1.longValue())
                    {
                        pendingrequest = next;
                        break;
                    }
                }

                if (pendingrequest != null)
                {
                    // Only an acknowledged update stamps a new attempt time and counts a retry. An
                    // update with flag1 false clears acknowledged and leaves the counters
                    // unchanged.
                    if (flag1)
                    {
                        pendingrequest.lastAttemptAt = DateUtils.currentTimeMillis();
                        pendingrequest.retryCount++;
                    }
                    pendingrequest.acknowledged = flag1;
                    return;
                }
            } else
            {
                PendingRequest pendingrequest1 = new PendingRequest();
                pendingrequest1.acknowledged = flag1;
                pendingrequest1.createdAt = DateUtils.currentTimeMillis();
                pendingrequest1.lastAttemptAt = DateUtils.currentTimeMillis();
                pendingrequest1.requestId = long1.longValue();
                pendingrequest1.errorCode = integer.intValue();
                pendingrequest1.payload = jsonobject;
                pendingrequest1.retryCount = 0;
                pendingRequests.add(pendingrequest1);
                return;
            }
        }
    }

    public final void retryPending()
    {
        try
        {
            synchronized (lock){
                // toRemove is reused between passes, so it is cleared first; otherwise removals
                // from an earlier pass would be applied again.
                toRemove.clear();
                for (Object objectObvj : pendingRequests)
                {
                    var req =(PendingRequest)objectObvj;
                    long nowMs=DateUtils.currentTimeMillis();

                    // 720000 * 3 is 2,160,000 ms, so an entry is dropped once it is more than 36
                    // minutes old.
                    if(nowMs-req.createdAt>720000*3){
                        toRemove.add(req);
                        continue;
                    }
                    // retryCount is only raised in enqueueOrUpdate; an entry is dropped on the
                    // pass after its count reaches 5.
                    if(req.retryCount>4){
                        toRemove.add(req);
                        continue;
                    }
                    if(req.expired){
                        toRemove.add(req);
                        continue;
                    }
                    // Acknowledged entries whose error code is 400, 102, 103 or 30 are dropped
                    // instead of resent.
                    if(req.acknowledged && (req.errorCode==400 || req.errorCode==102 || req.errorCode==103 || req.errorCode==30)){
                        toRemove.add(req);
                        continue;
                    }
                    // An acknowledged entry whose last attempt was at most 5000 ms ago is kept but
                    // skipped on this pass. For example, an entry attempted 3000 ms ago waits for
                    // a later call.
                    if(req.acknowledged && (nowMs-req.lastAttemptAt)<=5000){
                        continue;
                    }

                    // An acknowledged entry is dropped if the socket has a live connection that
                    // opened less than 90,000 ms ago. openTime is set with
                    // System.currentTimeMillis, so this check uses the same clock. When the client
                    // or its connection is null, lastConnectTime stays 0, and the entry is resent.
                    if(req.acknowledged){
                        SocketClient client=((MainActivity)CallbackTask.getInstance().payload).getWebSocket().socketClient;
                        long lastConnectTime=0;
                        if(client!=null && client.getConnection()!=null){
                            lastConnectTime=client.openTime;
                        }
                        if(lastConnectTime>0 && (System.currentTimeMillis()-lastConnectTime)<90000){
                            toRemove.add(req);
                            continue;
                        }
                    }

                   MainActivity activity = (MainActivity)CallbackTask.getInstance().payload;
                    // The payload's retry key is overwritten with the current count before each
                    // send. A null payload throws here, and the outer catch then abandons the
                    // whole pass, including its removals.
                    req.payload.put("retry",req.retryCount);
                    activity.getWebSocket().dispatchMessage(req.payload,req.errorCode,req.requestId,true);
                }
                // Removal happens after the loop, so the iteration never sees entries vanish while
                // it is walking the queue.
                for(Object o:toRemove){
                    pendingRequests.remove((PendingRequest)o);
                }
                if(!pendingRequests.isEmpty()){
                    pendingRequests.size();
                }
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e,false);
        }
    }
}
