/*
 * Drives the photo actions of the H5 bridge on a NewWebViewActivity. send builds a one-message
 * queue with callback id "cb_" plus the action name and dispatches it. Tests then build each
 * screen the page starts (camera, crop, album, ID-card and preview) and feed it pictures made with
 * ImageIO. Answers are parsed from the WebView's last loaded URL by answerIn, and awaitAnswer
 * polls because some answers are produced on other threads. Gallery answers media-store queries
 * with the files given to hold, and DeviceMediaStore decodes real pixels for getBitmap.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import eltelor.android.view.imagepicker.ImageFolderListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import kernal.idcard.android.RecogService;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewPhotographActivity;
import eltelor.android.view.h5.widget.image.LCPreviewImageActivity;
import eltelor.android.view.h5.widget.image.model.ImageInfo;
import eltelor.android.view.imagepicker.ImagePicker;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car-accident photo actions of the H5 bridge: image.picker, app.recogPicker and image.show. */
@RunWith(RobolectricTestRunner.class)
public class CarAccidentPhotoJobsTest {

    private NewWebViewActivity page;
    private WebView webView;

    @Before
    public void openPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before any camera screen is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImagePicker.getInstance().setCropEnabled(false); // the picker keeps its settings from one pick to the next
        Intent intent = new Intent(app, NewWebViewActivity.class);
        intent.putExtra("lcb_extra_load_url", "https://m.carshop.example/accident");
        page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The WebView is found by id; send and every answer read go through it.
        webView = (WebView) page.findViewById(R.id.h5_webview);
    }

    /**
     * Each action always uses the same callback id, for example cb_image.picker, so two sends of
     * one action in a test share that id.
     */
    private void send(String action, JSONObject data) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", action).put("data", data).put("callbackId", "cb_" + action);
        H5Plugin.MessageReceiver receiver = (H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE);
        receiver.onMessages(new JSONArray().put(message).toString());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imagePickerOfTypePhotoReturnsTheCroppedPhotoToThePage() throws Exception {
        send("image.picker", new JSONObject().put("type", "pt"));

        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
        // a photo of type "pt" is a single pick, returned to the page's own list
        assertTrue(ImagePicker.getInstance().isSinglePick());
        // Crop is enabled again even though openPage turned it off, so a "pt" pick sets crop on
        // its own.
        assertTrue(ImagePicker.getInstance().isCropEnabled());
        PhotographActivity screen = Robolectric.buildActivity(PhotographActivity.class, camera).setup().get();
        assertNotNull(screen.findViewById(R.id.capture_createcode_imageView));
        takePhotoAndCrop(screen);

        JSONObject answer = awaitAnswer("cb_image.picker");
        assertEquals("success", answer.getString("state"));
        String id = answer.getJSONObject("data").getString("id");
        assertTrue(id, id.startsWith("pt_"));
        assertTrue(new File(LCBImageProvider.getInstance().get(id).getImagePath()).isFile()); // the cropped photo, kept for upload
    }

    @Test
    @Config(shadows = DeviceMediaStore.class)
    public void cropSheetReturnsALoadableUrlAndTheThumbnailOfThePhotoTaken() throws Exception {
        // With crop and an IDType, the picker first shows a source sheet, and "拍照" is chosen there
        // by its text.
        send("image.picker", new JSONObject().put("crop", true).put("IDType", "idcard"));
        clickText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "拍照");
        Intent camera = shadowOf(page).getNextStartedActivity();
        PhotographActivity screen = Robolectric.buildActivity(PhotographActivity.class, camera).setup().get();
        takePhotoAndCrop(screen);

        JSONObject data = awaitAnswer("cb_image.picker").getJSONObject("data");
        // imageUrl must be a file URI that names an existing file.
        Uri url = Uri.parse(data.getString("imageUrl"));
        assertEquals("file", url.getScheme());
        assertTrue(data.getString("imageUrl"), new File(url.getPath()).isFile());
        // The data-URL prefix is stripped, and the rest is Base64-decoded with flag 0 (DEFAULT)
        // and read with ImageIO.
        String thumb = data.getString("thumbUrl").substring("data:image/png;base64,".length());
        BufferedImage thumbnail = ImageIO.read(new java.io.ByteArrayInputStream(android.util.Base64.decode(thumb, 0)));
        // The width of 640 is the photo's full width. DeviceMediaStore is what allows this, since
        // Robolectric's own getBitmap gives 100x100.
        assertEquals(640, thumbnail.getWidth());
        // The centre pixel (320, 240) is checked by its red channel, bits 16 to 23 of the RGB int,
        // which must be above 150.
        assertTrue(Integer.toHexString(thumbnail.getRGB(320, 240)), (thumbnail.getRGB(320, 240) >> 16 & 0xFF) > 150); // the red photo
    }

    /** The camera's picture (a red 640x480 JPEG) goes to the crop screen, whose confirmed result returns to the camera screen. */
    private static void takePhotoAndCrop(PhotographActivity screen) throws Exception {
        BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D paint = photo.createGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 640, 480);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        screen.saveToSdCard(jpeg.toByteArray()); // what the picture callback does with the camera's data
        // Saving starts the crop screen for a result. Its OK button is clicked by its label, and
        // its result is passed to onActivityResult by hand because Robolectric does not deliver
        // it.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        clickText((ViewGroup) cropScreen.findViewById(android.R.id.content), cropScreen.getString(android.R.string.ok));
        screen.onActivityResult(UCrop.REQUEST_CROP, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** Waits for the page's answer to callbackId: thumbnails are encoded on their own thread. */
    private JSONObject awaitAnswer(String callbackId) throws Exception {
        String js = null;
        // The deadline is 10 s in nanoseconds. Each pass idles the main looper and yields so other
        // threads can post the answer, until the last URL contains callbackId or time runs out.
        for (long end = System.nanoTime() + 10_000_000_000L; (js == null || !js.contains(callbackId)) && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
            js = shadowOf(webView).getLastLoadedUrl();
        }
        assertTrue("no answer: " + js, js != null && js.contains(callbackId));
        // Because the callback id is fixed per action, a leftover answer to the same action would
        // also satisfy the wait.
        return answerIn(js, callbackId);
    }

    @Test
    public void imagePickerFromTheAlbumReturnsThePickedPhotoToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is written under a DCIM folder so that Gallery reports it in a bucket named
        // after that folder.
        File photo = new File(app.getCacheDir(), "DCIM/car-front.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.hold(photo);

        // "sg" with maxCountAllowed 1 picks a single photo, and "从相册选择" chooses the album.
        send("image.picker", new JSONObject().put("type", "sg").put("maxCountAllowed", 1));
        clickText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "从相册选择");
        ShadowLooper.idleMainLooper();
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageFolderListActivity.class.getName(), album.getComponent().getClassName());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the gallery is read at once
        ImageFolderListActivity screen = Robolectric.buildActivity(ImageFolderListActivity.class, album).setup().get();
        ShadowLooper.idleMainLooper();
        // The views are reached by position: the screen's root is the first child of the content
        // view, the folder list is its child 1 and the photo grid its child 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView folderList = (ListView) root.getChildAt(1);
        assertEquals(1, folderList.getAdapter().getCount()); // one folder: DCIM
        // Tapping the folder fills the grid. Tapping its first photo returns that photo and
        // finishes the screen.
        folderList.performItemClick(null, 0, 0);
        GridView grid = (GridView) root.getChildAt(2);
        grid.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());

        JSONObject answer = awaitAnswer("cb_image.picker");
        assertEquals("success", answer.getString("state"));
        assertTrue(answer.getJSONObject("data").getString("id").startsWith("sg_"));
        assertTrue(answer.getJSONObject("data").getString("thumbUrl").startsWith("data:image/png;base64,/9j/")); // the JPEG thumbnail
    }

    @Test
    public void albumScreenReturnsTheTappedPhotoToThePageOrSaysThereAreNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The photo is written under a Camera folder, so Gallery reports it in the bucket
        // "Camera".
        File photo = new File(app.getCacheDir(), "Camera/scratch.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.hold(photo);
        send("image.picker", new JSONObject().put("type", "pt")); // the page waits for a photo
        // AlbumActivity is built directly with imagetype "pt", matching the pick the page is
        // waiting for.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("imagetype", "pt")).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) album.findViewById(R.id.album_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The page title is the bucket name, which Gallery gives for every column it does not fill
        // otherwise.
        assertEquals("Camera", String.valueOf(pager.getAdapter().getPageTitle(0)));
        assertEquals(View.GONE, album.findViewById(R.id.album_nodata_tips).getVisibility());
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) album.findViewById(R.id.photo_gridview);
        // Tapping the first photo finishes the album and answers the waiting pick with a "pt_" id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(album.isFinishing());
        JSONObject answer = awaitAnswer("cb_image.picker");
        assertEquals("success", answer.getString("state"));
        assertTrue(answer.getJSONObject("data").getString("id").startsWith("pt_"));

        // hold() with no files makes queries return no rows, so the album shows its no-data tips
        // and hides the pager.
        Gallery.hold();
        AlbumActivity empty = Robolectric.buildActivity(AlbumActivity.class, new Intent(app, AlbumActivity.class)).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.album_nodata_tips).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.album_pager).getVisibility());
    }

    /** MediaStore's own getBitmap, as on a device (Robolectric's returns a blank 100x100 bitmap for any picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver resolver, Uri url) throws Exception {
            // The stream is closed by try-with-resources, and the decoded bitmap has the file's
            // own size.
            try (java.io.InputStream in = resolver.openInputStream(url)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The device's media store, holding the photos on the phone. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * The array is static so every provider instance reads the files given to the most recent
         * hold. query iterates it, so hold must run before any query.
         */
        static File[] photos;

        public static void hold(File... photos) {
            Gallery.photos = photos;
            // Each call creates a provider registered under MediaStore.AUTHORITY, so media queries
            // made through the content resolver reach this class.
            Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only query returns data; getType, insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns and one row per held file. DATA is the
            // path, WIDTH 400 and HEIGHT 300 whatever the real size, DATE_ADDED the modification
            // time in seconds, and any other column the parent folder's name. For
            // Camera/scratch.jpg with columns [DATA, WIDTH, bucket name], the row is [path, 400,
            // "Camera"].
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File photo : photos) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
                            : MediaStore.Images.Media.WIDTH.equals(column) ? (Object) 400
                            : MediaStore.Images.Media.HEIGHT.equals(column) ? (Object) 300
                            : MediaStore.Images.Media.DATE_ADDED.equals(column) ? (Object) (photo.lastModified() / 1000)
                            : photo.getParentFile().getName());
                }
            }
            return cursor;
        }
    }

    /** The answer the bridge sends back to the page: javascript:wvjb._handleMessageFromObjC("{responseId, responseData}") */
    private static JSONObject answerIn(String js, String callbackId) throws Exception {
        // The text between the first '(' and the last ')' is a JSON string literal. Wrapping it in
        // brackets lets JSONArray parse and unescape it, and getString(0) yields the message,
        // which is then parsed as an object.
        String literal = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject message = new JSONObject(new JSONArray("[" + literal + "]").getString(0));
        assertEquals(callbackId, message.getString("responseId"));
        return message.getJSONObject("responseData");
    }

    /**
     * The search is depth-first and clicks the first TextView whose text equals the label. A match
     * inside a nested group ends only that group's loop, so the caller goes on scanning its
     * remaining children. If nothing matches, nothing is clicked and no error is raised.
     */
    public static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }

    @Test
    public void recogPickerReportsTheRefusedRecognitionToThePageOrOnTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding RecogService is mapped to the binder from its own onBind, so the screen's
        // bindService connects to a real service instance.
        Intent bind = new Intent(app, RecogService.class); // the OCR service binds as on a device
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(bind));
        NewPhotographActivity screen = recognise(true);

        // without a licence nothing is recognised: the page hears why and the screen closes
        assertTrue(screen.isFinishing());
        // recognise has already waited, so the answer is read straight from the last loaded URL.
        JSONObject answer = answerIn(shadowOf(webView).getLastLoadedUrl(), "cb_app.recogPicker");
        assertEquals("fail", answer.getString("state"));
        // The failure is reported as a fail state with the error message as data.
        assertEquals("证件识别未授权，错误码：-10601", answer.getString("data"));

        // without autoDismiss the screen stays for another try and says why
        screen = recognise(false);
        // Without autoDismiss, the screen stays open and shows the same message in an AlertDialog.
        assertFalse(screen.isFinishing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("证件识别未授权，错误码：-10601", message.getText().toString());
    }

    /** app.recogPicker from the page, then the framed photo comes back cropped and is recognised. */
    private NewPhotographActivity recognise(boolean autoDismiss) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request carries idCardType 2, the autoDismiss flag and base64Included.
        send("app.recogPicker", new JSONObject().put("idCardType", 2).put("autoDismiss", autoDismiss).put("base64Included", true));

        Intent idCard = shadowOf(page).getNextStartedActivity();
        assertEquals(NewPhotographActivity.class.getName(), idCard.getComponent().getClassName());
        assertEquals(2, ImagePicker.getInstance().getColumnCount()); // the card type recognition will use
        NewPhotographActivity screen = Robolectric.buildActivity(NewPhotographActivity.class, idCard).setup().get();

        // the framed photo comes back cropped
        File cropped = new File(app.getCacheDir(), "id-card-cropped.jpg");
        // A small file is written at the path the crop result points to, so the screen has a file
        // to read.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The crop result gives that file's URI and an output size of 856 by 540.
        Intent result = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped))
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 856).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 540);
        screen.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, result);
        // The loop waits up to 10 s until the screen is finishing or a support AlertDialog is
        // showing. Each pass advances the main looper's clock by 10 ms.
        for (long end = System.nanoTime() + 10_000_000_000L; !screen.isFinishing()
                && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // recognition runs on its own thread
            Thread.yield();
        }
        // A final idle runs whatever the result posted before the screen is returned.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void imageShowPreviewsTheImagesAndBackReportsDeletionsToThePage() throws Exception {
        // Two images are given by URL and one only by an id the app does not hold.
        JSONArray images = new JSONArray()
                .put(new JSONObject().put("url", "https://img.example/a.jpg"))
                .put(new JSONObject().put("url", "https://img.example/b.jpg"))
                .put(new JSONObject().put("id", "sg_deleted-remote")); // no longer held by the app
        send("image.show", new JSONObject().put("currentImageIndex", 1).put("images", images));

        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(LCPreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ImageInfo> infos = (ArrayList<ImageInfo>) preview.getSerializableExtra("data");
        // The images are passed to the preview as a serializable list of ImageInfo.
        assertEquals("https://img.example/b.jpg", infos.get(1).url);

        LCPreviewImageActivity screen = Robolectric.buildActivity(LCPreviewImageActivity.class, preview).setup().get();
        // The counter reads "2/2", so the preview shows the two URL images and opens on the
        // second, index 1.
        assertEquals("2/2", ((android.widget.TextView) screen.findViewById(R.id.currentPosText)).getText().toString());
        // Back is sent to onKeyDown directly. The preview answers image.show, listing under
        // "delete" the id-only image it could not show, and finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastLoadedUrl();
        JSONObject answer = answerIn(js, "cb_image.show");
        assertEquals("success", answer.getString("state"));
        assertEquals("[\"sg_deleted-remote\"]", answer.getJSONObject("data").getJSONArray("delete").toString());
        assertTrue(screen.isFinishing());
    }
}
