/*
 * Robolectric tests that drive the map, payment list, barcode scanner and payment gateway screens
 * and check what each one sends, stores and hands back. A real map never becomes ready here, so
 * FakeMap builds a GoogleMap over dynamic proxies that record markers and camera moves, and the
 * tests call MapReadyListener.onMapReady with it themselves. HTTP posts go to servers the tests
 * start and stop in finally blocks, so a failed assertion still stops them. payAtGateway follows
 * the gateway server's redirect by hand and returns the result intent that the gateway activity
 * sets when it finishes.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.FormView;

import app.channel.ui.ContactFragment;
import app.channel.ui.FormThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;
import standin.PaymentGatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlacesPaymentsTest {

    /** A GoogleMap over a recording delegate: Robolectric never makes the real map ready. */
    static class FakeMap {
        /**
         * Holds each MarkerOptions passed to the map delegate's addMarker, in call order, so index
         * 0 is the first marker the activity placed.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Holds one argument array per animateCamera call on the delegate. Because the camera
         * factory proxy wraps its raw arguments, unwrapping gives back what the activity passed,
         * e.g. a LatLng and the zoom 15.0f.
         */
        final List<Object[]> cameras = new ArrayList<>();
        final GoogleMap map;

        FakeMap() {
            // The factory delegate answers every factory call with its own argument array in an
            // ObjectWrapper, so a camera update carries the original arguments to the map delegate
            // unchanged.
            CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) ->
                    ObjectWrapper.wrap(a)));
            // Every map delegate call is recorded by method name; any method not named addMarker
            // or starting with animateCamera is only answered, not recorded.
            map = new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class, (p, m, a) -> {
                if (m.getName().equals("addMarker")) markers.add((MarkerOptions) a[0]);
                if (m.getName().startsWith("animateCamera")) cameras.add((Object[]) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0]));
                // An interface return type gets a proxy whose methods all return null, so the
                // activity can call methods on the object it gets back; other return types get
                // null.
                return m.getReturnType().isInterface() ? proxy(m.getReturnType(), (p2, m2, a2) -> null) : null;
            }));
        }

        /**
         * Equals and hashCode are handled here by identity, and any other Object method returns
         * "proxy", so they never reach the handlers, which read a[0] and would get null arguments
         * for toString.
         */
        static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler h) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                    m.getDeclaringClass() == Object.class ? (m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "proxy") : h.invoke(p, m, a));
        }
    }

    /**
     * In Setting mode, a tap on the set-location button must post the last known fix with basic
     * auth, store it in the database and in the network checker, and show it as the map's marker.
     */
    @Test
    public void settingMyLocationStoresItAndPostsIt() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Without this grant the activity cannot read the last known location shadowed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // Points location posts at this test's server, and gives the user and password that
            // the Authorization header must encode as Basic base64("dev:pw").
            AppCore.AppState.networkChecker.locationUrl = server.url("/location");
            AppCore.AppState.networkChecker.authUser = "dev";
            AppCore.AppState.networkChecker.authPassword = "pw";
            Location fix = new Location("passive");
            fix.setLatitude(12.5);
            fix.setLongitude(77.25);
            // The test reads the server's first request straight after the click, with no wait, so
            // the activity has to use this stored fix rather than wait for a new one.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("passive", fix);

            MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                    new Intent(app, MapActivity.class).putExtra("activityFrom", "Setting")).setup().get();
            activity.findViewById(R.id.a_map_setlocationbutton).performClick();

            ApiServerStandIn.Received post = server.received.get(0);
            // The coordinates travel as decimal strings in the fields lat and log, e.g. 12.5
            // becomes "12.5".
            assertEquals("12.5", post.fields.get("lat"));
            assertEquals("77.25", post.fields.get("log"));
            assertEquals("Basic " + Base64.encodeToString("dev:pw".getBytes(), Base64.NO_WRAP), post.authorization);
            assertEquals("12.5", new ChannelDatabase(app).getSetting("location.latitude"));
            assertEquals("77.25", AppCore.AppState.networkChecker.longitude);

            // The fake is built after the click, so its marker must come from the location the
            // click saved.
            FakeMap fake = new FakeMap();
            new MapReadyListener(activity).onMapReady(fake.map);
            assertEquals(new LatLng(12.5, 77.25), fake.markers.get(0).getPosition());
        } finally {
            server.stop();
        }
    }

    @Test
    public void messageLocationOpensTheMapAtItsCoordinates() {
        // The coordinates arrive as string extras and must be parsed; the expected marker is
        // LatLng(48.85, 2.35).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("activityFrom", "Message").putExtra("locationLat", "48.85").putExtra("locationLong", "2.35");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // In Message mode the set-location button is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.a_map_setlocationbutton).getVisibility());

        FakeMap fake = new FakeMap();
        new MapReadyListener(activity).onMapReady(fake.map);
        assertEquals(new LatLng(48.85, 2.35), fake.markers.get(0).getPosition());
        // The first camera move carries the LatLng as argument 0 and the zoom 15.0f as argument 1,
        // in the order the factory call received them.
        assertEquals(new LatLng(48.85, 2.35), fake.cameras.get(0)[0]);
        assertEquals(15.0f, fake.cameras.get(0)[1]);
    }

    @Test
    public void transactionsListShowsStoredPayments() {
        // A payment row is stored straight through insertPayment, before the activity is built, so
        // the list must read it from the database at setup.
        Bundle p = new Bundle();
        p.putString("lkTransId", "LK42");
        p.putString("amount", "250");
        p.putString("currency", "INR");
        p.putInt("paymentStatus", 1);
        new ChannelDatabase(RuntimeEnvironment.getApplication()).insertPayment(p);

        PaymentTransactionActivity activity = Robolectric.buildActivity(PaymentTransactionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.payment_list);
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        // The row text must start with amount, currency, two spaces and the status label (status 1
        // reads "Paid"), and must hold the transaction id; the row is the failure message.
        assertTrue(row, row.startsWith("250 INR  Paid") && row.contains("LK42"));
        // The empty-list view is GONE once the list has a row.
        assertEquals(View.GONE, activity.findViewById(R.id.payment_empty).getVisibility());
    }

    @Test
    public void scanResultReachesTheAskingForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // formId is reset to 0 because AppSettings fields are static and the runner may keep
        // earlier values.
        AppSettings.formId = 0;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormThemeFragment form = new FormThemeFragment();
        // commitNow adds the fragment at once, so its view and FormView can be read on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        FormView formView = (FormView) form.getView().findViewById(R.id.formView);

        // the form page asks for a barcode field through its script bridge
        Object page = shadowOf(formView).getJavascriptInterface("LKApp");
        // Reflection is used because the bridge object is only known as Object; setAccessible lets
        // the call run even if its class is not public. The arguments are the form id and the
        // field to fill.
        java.lang.reflect.Method call = page.getClass().getMethod("setLocationAlert", String.class, String.class);
        call.setAccessible(true);
        call.invoke(page, "form1", "serial");
        // Idling the main looper runs work the bridge posted, after which the host must have
        // started ScannerActivity for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The scanner is built from the very intent the host started, so whatever the form put in
        // its extras reaches it.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, asked.intent).setup().get();
        Barcode code = new Barcode();
        code.rawValue = "SN-1042";
        // The third argument of the expected script call must match the numeric value of this
        // format.
        code.valueFormat = Barcode.TEXT;
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, code);
        // a processed camera frame, as the detector hands it to the scanner's processor
        new ScannerBarcodeProcessor(scanner).receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
        shadowOf(Looper.getMainLooper()).idle();
        // One detection is enough for the scanner to finish with a result.
        assertTrue(scanner.isFinishing());

        // Returning the scanner's result code and intent to the host is what routes the value back
        // to the form fragment.
        shadowOf(host).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The result is pushed to the page only once the page has loaded, so the test signals that
        // the page finished before reading the script. The guard window.LKForm && keeps the call
        // harmless on a page without that object.
        shadowOf(formView).getWebViewClient().onPageFinished(formView, "file:///form");
        assertEquals("window.LKForm && LKForm.setScanResult(\"form1\",\"serial\",\"7\",\"SN-1042\")",
                shadowOf(formView).getLastEvaluatedJavascript());
    }

    /** A test-only gateway that takes the payment. */
    static class PayingGateway extends PaymentGatewayStandIn {
        PayingGateway() throws java.io.IOException { super(0); }

        @Override
        protected boolean paid(java.util.Map<String, String> fields) { return true; }
    }

    /** The gateway page as the WebView would load it: the stand-in's answer leads to the next URL. */
    static Intent payAtGateway(Intent gatewayIntent) throws Exception {
        // The setup makes the activity load the gateway address, which the WebView shadow records
        // as its last loaded URL.
        PaymentGatewayActivity activity = Robolectric.buildActivity(PaymentGatewayActivity.class, gatewayIntent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.payment_webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are off so the 302 and its Location header can be read here instead of being
        // followed.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Handing the redirect target to the client's onPageFinished mimics the WebView reaching
        // it; the activity must decide the outcome from that URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getHeaderField("Location"));
        // Leaving the page with back must finish the activity with its result already set.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * A payment started from a kast's form goes to the declining gateway, which must give status 2
     * to the result, a toast, the form script and the stored payment; then the accepting gateway
     * must give 1.
     */
    @Test
    public void paymentFromAFormReturnsUnpaidFromTheGateway() throws Exception {
        // This gateway keeps its default answer, which leads to status 2; paying always answers
        // paid.
        PaymentGatewayStandIn gateway = new PaymentGatewayStandIn(0);
        PaymentGatewayStandIn paying = new PayingGateway();
        try {
            ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
            Bundle settings = new Bundle();
            // payurl is where the gateway page starts; paysurl and payfurl are the success and
            // failure addresses its redirect can lead to.
            settings.putString("payurl", gateway.url("/pay"));
            settings.putString("paysurl", gateway.url("/done/success"));
            settings.putString("payfurl", gateway.url("/done/failure"));
            db.savePaymentSettings(settings);
            // Payments are turned on globally, since the pay button is meant to act only then.
            AppSettings.paymentEnabled = 1;
            Bundle kast = new Bundle();
            kast.putString("msgtype", "KAST");
            kast.putLong("serverkastid", 900);
            kast.putLong("serverchannelid", 77);
            kast.putString("title", "Term fees");
            kast.putLong("formid", 31);
            // The kast carries the payment amount in pa and its currency in pc; both come back in
            // the form script.
            kast.putInt("ptype", 2);
            kast.putString("pa", "99");
            kast.putString("pc", "INR");
            db.saveKast(kast, "me");
            KastActivity host = Robolectric.buildActivity(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
                    .putExtra("kastID", db.getKastId(900))).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ContactFragment form = null;
            // The form is found by type among all fragments, since the activity can host more than
            // one.
            for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
                if (page instanceof ContactFragment) form = (ContactFragment) page;
            }

            form.getView().findViewById(R.id.fki_in_kast_pay).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
            Intent result = payAtGateway(asked.intent);
            // The amount sent to the gateway is the kast's pa value.
            assertEquals("99", gateway.received.get(0).get("amount"));
            assertEquals(2, result.getIntExtra("paymentStatus", -1));
            shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            // Status 2 must show this toast once the host gets the result.
            assertEquals("Payment Unsuccessful", ShadowToast.getTextOfLatestToast());
            FormView formView = (FormView) form.getView().findViewById(R.id.formPlayer);
            shadowOf(formView).getWebViewClient().onPageFinished(formView, "file:///form");
            String transId = result.getStringExtra("transid");
            // The form gets the transaction id, amount, currency and the numeric status, in that
            // order.
            assertEquals("window.LKForm && LKForm.setPaymentResult(\"" + transId + "\",\"99\",\"INR\",2)",
                    shadowOf(formView).getLastEvaluatedJavascript());
            Cursor row = db.getPayment(transId);
            assertTrue(row.moveToFirst());
            // The stored payment row must also hold status 2.
            assertEquals(2, row.getInt(row.getColumnIndexOrThrow("PaymentStatus")));
            row.close();

            // only a test's gateway takes the payment: the caller then reads 1
            settings.putString("payurl", paying.url("/pay"));
            // The same request intent is reused; the gateway activity reads the saved settings
            // again when it starts, so this run goes to the accepting gateway.
            db.savePaymentSettings(settings);
            assertEquals(1, payAtGateway(asked.intent).getIntExtra("paymentStatus", -1));
        } finally {
            gateway.stop();
            paying.stop();
        }
    }
}
