package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.maps.MapRendererStandIn;

/**
 * The app's start on its host (the README's start command), not a test of it: starts the backend
 * stand-in, launches the manifest's application and launcher activity under Robolectric, follows
 * them to the main activity's first screen, prints that screen's visible texts and saves a
 * screenshot of its window (Robolectric's native graphics) to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The stand-in runs before the application is created, since its onCreate syncs with the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
        System.out.println("Backend stand-in: " + AppHost.server.url());
    }

    @AfterClass
    public static void stopServer() {
        AppHost.server.close();
    }

    @Test
    public void start() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        if (main == null) {
            System.out.println("The launcher activity started no main activity.");
            return;
        }
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        // a map on the first screen has its markers once the sites are clustered
        AppHost.idleUntil(() -> MapRendererStandIn.lastMap() == null || !MapRendererStandIn.lastMap().markers.isEmpty());
        View root = main.getWindow().getDecorView().getRootView();
        System.out.println("First screen: " + main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        System.out.println("Visible texts:");
        printTexts(root);
        File png = new File("target/first-screen.png").getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + root.getWidth() + "x" + root.getHeight() + "): " + png);
    }

    /** Prints the text of each shown TextView (buttons and fields included) under the view, in order. */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
