/*
 * Runs init, pay and exit in the order a game calls them, and prints which callback each call
 * received. Each call gets its own listener, and that listener's latch is released by either
 * callback. The test then pumps the Robolectric main looper until an answer arrives or about five
 * seconds pass. Nothing is asserted, so any answer lets the run go on.
 */
package cn.uc.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * The README's pay SDK example, as a game would write it: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void initThenPay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The environment is registered on the application before any init call.
        SDKCore.registerEnvironment(activity.getApplication());

        Answer init = new Answer("initSDK");
        SDKCore.initSDK(activity, new Intent().putExtra("game_id", "654321"), init);
        init.await();

        Answer pay = new Answer("pay");
        SDKCore.pay(activity, new Intent().putExtra("cp_order_id", "MG20261210001")
                .putExtra("order_amount", "6.00").putExtra("product_name", "60000金币"), pay);
        // The pay answer is printed, not checked, so an unpaid result still lets the run reach
        // exit.
        pay.await();

        SDKCore.exitSDK(activity);
    }

    static class Answer implements SDKCallbackListener {
        private final String call;
        /**
         * Count 1, so the first callback of either kind ends the wait.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        Answer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccessful(int what, Response response) {
            System.out.println(call + " -> onSuccessful(" + what + ")");
            done.countDown();
        }

        @Override
        public void onErrorResponse(SDKError error) {
            System.out.println(call + " -> onErrorResponse(" + error.getCode() + ", " + error.getMessage() + ")");
            done.countDown();
        }

        void await() throws InterruptedException {
            // At most 50 rounds of idling the main looper and sleeping 100 ms, about 5 s in all.
            // Callbacks posted to the main thread run only while the looper is idled here.
            for (int i = 0; i < 50 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives work on other threads time to post its answer before the next
                // idle.
                Thread.sleep(100);
            }
        }
    }
}
