package unnamed;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Lets the app run, its clock going with the real one, so that its threads and timers both move. */
final class RealTime {

    private RealTime() {
    }

    /** Runs for up to the given seconds, until the condition holds; returns whether it does. */
    static boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }
}
