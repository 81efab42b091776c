/*
 * Tests each KIdSupplier way of reading an OAID under Robolectric. AsusSupplicer, LenNovoSupplier,
 * SamSupplier and OaidHelpService bind to DeviceIdServiceStandIn objects registered for
 * bindService. MeizuSupplier, NubiaSupplier and VivoSupplier query provider classes registered
 * under their authorities with a preset value, and MiSupplier reads a static field of
 * IdProviderImpl. Results are seen through reported, which the ProviderListener sets, and through
 * getOAID and isSupported. Binding suppliers run on a worker thread because their connection
 * arrives on the main looper, which the test thread pumps meanwhile.
 */
package com.teltatra.sdk.allin.uniqueid.oaid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.android.id.impl.IdProviderImpl;
import com.teltatra.sdk.allin.standin.oaid.DeviceIdServiceStandIn;
import com.teltatra.sdk.allin.standin.oaid.IdProviderStandIn;
import com.teltatra.sdk.allin.standin.oaid.MeizuOpenIdProviderStandIn;
import com.teltatra.sdk.allin.standin.oaid.NubiaIdentityProviderStandIn;
import com.teltatra.sdk.allin.standin.oaid.VivoIdProviderStandIn;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.OaidHelpService;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.asus.AsusSupplicer;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei.OpenDeviceIdentifierService;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo.LenNovoSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.meizu.MeizuSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.nubia.NubiaSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung.SamSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.vivo.VivoSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.xiomi.MiSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OaidSuppliersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the supplier reported: null until OnSupport, then whether it is supported. */
    private final AtomicReference<Boolean> reported = new AtomicReference<>();
    private final ProviderListener listener = (isSupport, supplier) -> reported.set(isSupport);

    /** A game calls the binding suppliers off the main thread; the main looper delivers the connection. */
    private void onWorker(Runnable r) throws InterruptedException {
        // Gives up to 2000 rounds of idle plus a 5 ms join. If the worker waits for a connection
        // that only the main looper delivers, skipping the idle would leave it stuck. The method
        // returns when the worker ends or the rounds run out.
        Thread t = new Thread(r);
        t.start();
        for (int i = 0; i < 2000 && t.isAlive(); i++) {
            shadowOf(getMainLooper()).idle();
            t.join(5);
        }
    }

    private void bound(DeviceIdServiceStandIn service) {
        // bindService to the service's component then connects to this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(service.component, service);
    }

    /**
     * Builds and creates the provider with this info, sets the value it will return, then
     * registers the info, so a resolver query on the authority reaches this instance.
     */
    private void provider(Class<? extends IdProviderStandIn> cls, String authority, String oaid) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = cls.getName();
        Robolectric.buildContentProvider(cls).create(info).get().setOaid(oaid);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }

    /**
     * Requires TRUE, not just a non-null value, so a reported unsupported fails here.
     */
    private void assertRead(KIdSupplier supplier, String oaid) {
        assertEquals(Boolean.TRUE, reported.get());
        assertEquals(oaid, supplier.getOAID());
    }

    @Test
    public void asusReadsIdFromMsaService() throws Exception {
        bound(DeviceIdServiceStandIn.asus("asus-oaid"));
        AsusSupplicer supplier = new AsusSupplicer(app, listener);
        onWorker(() -> supplier.asynInit(listener));
        assertRead(supplier, "asus-oaid");
        assertTrue(supplier.isSupported());
    }

    @Test
    public void lenovoReadsIdFromZuiService() throws Exception {
        bound(DeviceIdServiceStandIn.zui("zui-oaid"));
        LenNovoSupplier supplier = new LenNovoSupplier(app, listener);
        onWorker(() -> supplier.asynInit(listener));
        assertRead(supplier, "zui-oaid");
    }

    @Test
    public void samsungReadsIdFromDeviceIdService() throws Exception {
        bound(DeviceIdServiceStandIn.samsung("sam-oaid"));
        SamSupplier supplier = new SamSupplier(app, listener);
        onWorker(() -> supplier.asynInit(listener));
        assertRead(supplier, "sam-oaid");
        assertTrue(supplier.isSupported());
    }

    @Test
    public void helpServiceReadsIdThroughBoundBinder() throws Exception {
        // The component sits in the package the intent names. The descriptor string passed to
        // DeviceIdServiceStandIn is the interface the binder answers as.
        ComponentName cn = new ComponentName("com.huawei.hwid", DeviceIdServiceStandIn.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(cn, new DeviceIdServiceStandIn(cn,
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", "hw-oaid"));
        AtomicReference<String> got = new AtomicReference<>();
        // The last argument turns the bound binder into the interface and reads the ids. The poll
        // below runs until either getter callback has set got.
        OaidHelpService.bind(app, new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                new IOaidGetter() {
                    public void onOaidGetSuccess(String oaid) { got.set(oaid); }
                    public void onOaidGetFailed(String reason) { got.set("failed: " + reason); }
                }, b -> OpenDeviceIdentifierService.Stub.asInterface(b).getIDs());
        for (int i = 0; i < 2000 && got.get() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("hw-oaid", got.get());
    }

    @Test
    public void meizuReadsIdFromOpenIdProvider() {
        provider(MeizuOpenIdProviderStandIn.class, MeizuOpenIdProviderStandIn.AUTHORITY, "mz-oaid");
        MeizuSupplier supplier = new MeizuSupplier(app);
        supplier.asynInit(listener);
        assertRead(supplier, "mz-oaid");
    }

    @Test
    public void nubiaReadsIdFromIdentityProvider() {
        provider(NubiaIdentityProviderStandIn.class, NubiaIdentityProviderStandIn.AUTHORITY, "nb-oaid");
        NubiaSupplier supplier = new NubiaSupplier(app);
        supplier.asynInit(listener);
        assertRead(supplier, "nb-oaid");
    }

    @Test
    public void vivoReadsIdWhenPropertySaysSupported() {
        // The property is set to "1" before the supplier exists, so its support check sees it.
        ShadowSystemProperties.override(VivoIdProviderStandIn.SUPPORTED_PROPERTY, "1");
        provider(VivoIdProviderStandIn.class, VivoIdProviderStandIn.AUTHORITY, "vivo-oaid");
        VivoSupplier supplier = new VivoSupplier(app);
        supplier.asynInit(listener);
        assertRead(supplier, "vivo-oaid");
    }

    @Test
    public void vivoBelowAndroid9ReportsUnsupportedOnce() {
        List<Boolean> calls = new ArrayList<>();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 27 is below 28, Android 9. The old value is restored in finally so later tests see
        // the real level. The listener must be called exactly once, with false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            new VivoSupplier(app).asynInit((isSupport, supplier) -> calls.add(isSupport));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Collections.singletonList(false), calls);
    }

    @Test
    public void xiaomiReadsIdFromFrameworkClass() {
        // Set before construction. MiSupplier works synchronously, so getOAID is read without
        // asynInit.
        IdProviderImpl.oaid = "mi-oaid";
        MiSupplier supplier = new MiSupplier(app);
        assertTrue(supplier.isSyschronize() && supplier.isSupported());
        assertEquals("mi-oaid", supplier.getOAID());
    }

    @Test
    public void unsupportedVendorReportsNoIdAndNotSupported() throws Exception {
        // No ZUI service on this phone: nothing answers the bind.
        shadowOf(app).declareComponentUnbindable(DeviceIdServiceStandIn.zui(null).component);
        // With the bind refused, the supplier must report FALSE, say unsupported and return an
        // empty string rather than null.
        LenNovoSupplier supplier = new LenNovoSupplier(app, listener);
        onWorker(() -> supplier.asynInit(listener));
        assertEquals(Boolean.FALSE, reported.get());
        assertFalse(supplier.isSupported());
        assertEquals("", supplier.getOAID());
    }
}
