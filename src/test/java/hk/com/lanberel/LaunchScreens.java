/*
 * Captures every screen the app reaches from a launcher activity. Each screen is built and set up,
 * the main looper is run, and its window is drawn to a PNG. Then the activity that screen started,
 * if any, is built from that intent, and the loop repeats until a screen starts nothing. The
 * replacement servers are started once before both flows and stopped after them.
 */
package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import hk.com.lanberel.ui.activity.BLACKWSplashActivity;
import hk.com.lanberel.ui.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the replacement servers in stubs/servers, launches the app
 * from each launcher activity, lets the posted work run, and saves a PNG of every screen reached
 * to target/screens/. Run with
 * mvn -B test -Dtest=LaunchScreens -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreens {

    private static servers.Servers tradeAndPrice;
    private static stubservers.WebPageServer webPages;
    private static chartdata.ChartDataServer chartData;

    /** The replacement servers: trade and price, web pages, market info (with DZHI and A/H), chart data. */
    @BeforeClass
    public static void startServers() throws Exception {
        tradeAndPrice = servers.Servers.start();
        webPages = stubservers.WebPageServer.start();
        marketinfo.MarketInfoServer.start();
        chartData = new chartdata.ChartDataServer(new File("stubs/data/chart"));
        chartData.start();
    }

    @AfterClass
    public static void stopServers() {
        // Each stop is guarded because a failed start leaves the later fields null.
        if (tradeAndPrice != null) tradeAndPrice.stop();
        if (webPages != null) webPages.stop();
        if (chartData != null) chartData.stop();
    }

    @Test
    public void flow1() throws Exception {
        launch(SplashActivity.class, "flow1");
    }

    @Test
    public void flow2() throws Exception {
        launch(BLACKWSplashActivity.class, "flow2");
    }

    private static void launch(Class<? extends Activity> launcher, String flow) throws Exception {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // The loop ends when a screen starts no further activity; screen counts from 1 and goes
        // into the file name along with the flow and the class name.
        for (int screen = 1; activity != null; screen++) {
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, flow + "-" + screen + "-" + activity.getClass().getSimpleName());
            // Two seconds of looper time lets delayed posts fire, such as a timer that starts the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next class is loaded from the intent's component name and built with that
            // intent, so its extras reach it.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the fixed screen qualifiers and
        // native graphics make non-zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png"));
    }
}
