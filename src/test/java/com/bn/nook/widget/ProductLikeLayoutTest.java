/*
 * Tests ProductLikeLayout, which asks a cloud handler for a product's likes and shows the friends
 * who like it, a summary sentence and a Like button. LocalCloud is the handler, seeded per EAN
 * with friend likes and counts of other likes. Results arrive asynchronously, so each check waits
 * with Await.until for the expected text. setUp marks service 1 as linked so clicks reach the
 * cloud. The guard test then turns on the device restriction, removes the link and drops the
 * network to see each refusal in turn.
 */
package com.bn.nook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bn.cloud.LocalCloud;
import com.bn.gpb.community.CommunityRecommend;
import com.bn.nook.Await;
import com.bn.nook.email.R;
import com.bn.nook.model.product.Product;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.Oauth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductLikeLayoutTest {
    private static final String EAN = "9780000000001";

    private Activity activity;
    private final LocalCloud cloud = new LocalCloud();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The linked flag lives in the social context's shared preferences under
        // PREF_LINKED_PREFIX plus the service number, here 1. commit writes it synchronously, so
        // the widget sees it at once.
        Oauth.createSocialContext(activity).getSharedPreferences(Oauth.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Oauth.PREF_LINKED_PREFIX + 1, true).commit();
    }

    private ProductLikeLayout widget(String ean) {
        ProductLikeLayout like = new ProductLikeLayout(activity, null);
        activity.setContentView(like);
        // Each setter returns the layout, so the cloud, the product and the component are set in
        // one chain.
        return like.setCloudRequestHandler(cloud).setProductInfo(new Product(ean)).setComponent("ProductView");
    }

    private static String text(ProductLikeLayout like) {
        return ((TextView) like.findViewById(R.id.like_desc)).getText().toString();
    }

    /**
     * Waits until the text equals the expected value, then returns the text as read, for the
     * caller to assert on.
     */
    private static String awaitText(ProductLikeLayout like, String expected) {
        Await.until(() -> expected.equals(text(like)));
        return text(like);
    }

    /**
     * Ann gets account id 0 and Bob 42. The ordering check below treats the nonzero id as a friend
     * with an account.
     */
    private static CommunityRecommend.CommunityContactV1 friend(String first, long accountId) {
        return CommunityRecommend.CommunityContactV1.newBuilder().setFirstName(first).setLastName("Lee")
                .setAccountId(accountId).setPictureUrl("http://pictures.example/" + first).build();
    }

    @Test
    public void showsFriendsLikesThenLikesAndUnlikes() {
        cloud.addFriendLike(EAN, friend("Ann", 0));
        cloud.addFriendLike(EAN, friend("Bob", 42));
        // The three other likes do not appear while friends like the product: the sentence counts
        // only the two friends.
        cloud.addOtherLikes(EAN, 3);
        ProductLikeLayout like = widget(EAN);
        like.retrieveLikeInfo();
        awaitText(like, "2 friends like this");

        ContactView first = (ContactView) like.findViewById(R.id.contact1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, like.findViewById(R.id.contact2).getVisibility());
        // Two friends fill contact1 and contact2, and the third slot stays hidden.
        assertEquals(View.GONE, like.findViewById(R.id.contact3).getVisibility());
        // Bob was added second but has account 42, so he is shown first. His id is read from the
        // view tag keyed by error_dialog_action.
        assertEquals("the friend with an account comes first", 42L, first.getTag(R.id.error_dialog_action));
        assertNotNull(first.getDrawable());
        // Clicking a contact opens the single-friend feed with that friend's full name.
        first.performClick();
        Intent feed = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LaunchUtils.ACTION_SINGLE_FRIEND_FEED, feed.getAction());
        assertEquals("Bob Lee", feed.getStringExtra(LaunchUtils.EXTRA_NAME));

        Button button = (Button) like.findViewById(R.id.like_button);
        assertEquals("Like", button.getText().toString());
        button.performClick();
        // Liking puts "You and" in front of the friend count, turns the button to "Liked" and sets
        // fb_like_close_s1 as its right drawable.
        awaitText(like, "You and 2 friends like this");
        assertTrue(cloud.isLikedByUser(EAN));
        assertEquals("Liked", button.getText().toString());
        assertEquals(R.drawable.fb_like_close_s1, shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId());

        // A second click unlikes, restoring the text and the fb_like_thumb icon.
        button.performClick();
        awaitText(like, "2 friends like this");
        assertFalse(cloud.isLikedByUser(EAN));
        assertEquals(R.drawable.fb_like_thumb, shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void theTextNamesYouFriendsOrOthersInTheSingularOrPlural() {
        // The five EANs give five cases in order: a friend, a friend plus you, another person,
        // another person plus you, and you alone. The fifth has no seeded likes.
        String[] eans = { "9780000000002", "9780000000003", "9780000000004", "9780000000005", "9780000000006" };
        cloud.addFriendLike(eans[0], friend("Ann", 0));
        cloud.addFriendLike(eans[1], friend("Ann", 0));
        cloud.addOtherLikes(eans[2], 1);
        cloud.addOtherLikes(eans[3], 1);
        String[] expected = { "1 friend likes this", "You and 1 friend like this", "1 person likes this",
                "You and 1 person like this", "You like this" };
        for (int i = 0; i < eans.length; i++) {
            ProductLikeLayout like = widget(eans[i]);
            // In the "You" cases the button is clicked first. Once it reads "Liked" the likes are
            // fetched again, so the text counts the user's own like.
            if (expected[i].startsWith("You")) {
                like.findViewById(R.id.like_button).performClick();
            } else {
                like.retrieveLikeInfo();
            }
            if (expected[i].startsWith("You")) {
                Await.until(() -> "Liked".equals(((Button) like.findViewById(R.id.like_button)).getText().toString()));
                like.retrieveLikeInfo();
            }
            assertEquals(expected[i], awaitText(like, expected[i]));
        }
        // An EAN with no likes at all shows the no_likes string.
        ProductLikeLayout nobody = widget("9780000000007");
        nobody.retrieveLikeInfo();
        awaitText(nobody, activity.getString(R.string.no_likes));
    }

    @Test
    public void restrictedOfflineAndUnlinkedClicksChangeNothing() {
        ProductLikeLayout like = widget(EAN);
        Button button = (Button) like.findViewById(R.id.like_button);

        // With the restriction setting at 1, a click shows a toast and starts nothing. The setting
        // is reset before the next guard is tried.
        Settings.System.putInt(activity.getContentResolver(), LaunchUtils.SETTING_SOCIAL_RESTRICTED, 1);
        button.performClick();
        assertEquals("Social features are restricted on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        Settings.System.putInt(activity.getContentResolver(), LaunchUtils.SETTING_SOCIAL_RESTRICTED, 0);

        // Clearing the preferences removes the link flag, so a click starts the link action for
        // service 1 instead of liking.
        Oauth.createSocialContext(activity).getSharedPreferences(Oauth.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .clear().commit();
        button.performClick();
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Oauth.ACTION_LINK, link.getAction());
        assertEquals(1, link.getIntExtra(Oauth.EXTRA_SERVICE, 0));

        // With no active network, a click opens Wi-Fi settings and a refresh leaves the text
        // empty. The product is never recorded as liked.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        like.retrieveLikeInfo();
        Await.until(() -> true);
        assertEquals("", text(like));
        assertFalse(cloud.isLikedByUser(EAN));
    }

    @Test
    public void aLikeFromTheMenuRefreshesTheWidget() {
        ProductLikeLayout like = widget(EAN);
        like.retrieveLikeInfo();
        awaitText(like, activity.getString(R.string.no_likes));
        cloud.addOtherLikes(EAN, 2);
        // Sending this broadcast makes the widget fetch again and pick up the two likes added
        // after the first load, shown as "2 people like this".
        activity.sendBroadcast(new Intent("com.encore.intent.action.share.like_changed_from_menu"));
        awaitText(like, "2 people like this");
    }

    @Test
    public void anInvalidEanOrNoCloudIsRefused() {
        // A five-digit EAN and a null cloud handler both make retrieveLikeInfo throw
        // IllegalArgumentException directly from the call.
        assertThrows(IllegalArgumentException.class, () -> widget("97800").retrieveLikeInfo());
        ProductLikeLayout noCloud = widget(EAN).setCloudRequestHandler(null);
        assertThrows(IllegalArgumentException.class, noCloud::retrieveLikeInfo);
    }
}
