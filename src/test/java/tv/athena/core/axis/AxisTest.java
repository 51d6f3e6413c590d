package tv.athena.core.axis;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.impl.privacy.PrivacyImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AxisCenter;

/** The service lookup every start step goes through (AxisCenter -> Axis and its "$$AxisBinder" providers). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AxisTest {

    @Test
    public void aRegisteredInterfaceResolvesToOneCachedImplementationAndAnUnknownOneToNull() {
        IPrivacyService privacy = AxisCenter.getService(IPrivacyService.class);
        assertTrue("IPrivacyService resolved to " + privacy, privacy instanceof PrivacyImpl);
        assertSame("the start and the screens must share one instance", privacy,
                AxisCenter.serviceLookup.getService(IPrivacyService.class));

        assertNull(AxisCenter.getService(Runnable.class));
    }
}
