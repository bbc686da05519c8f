// Stand-in for the phone that hosts the launcher: runs NewsPagerActivity under Robolectric against the stub server
// and prints the texts its screen shows. Start: mvn -B test -Dtest=LauncherHost (see README).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevan.newscenterlib.NewsPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(StubServer.PORT);
        try {
            Activity activity = Robolectric.buildActivity(NewsPagerActivity.class).setup().get();
            for (int i = 0; i < 150; i++) { // let the worker threads answer, about 3 s
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
