/*
 * Builds JSON requests against the API base and adds them to one static Volley queue shared by
 * every instance. Answers take one of two paths. request() hands the parsed result to a typed
 * listener. load() wraps request() and calls public methods on the caller by name through
 * reflection. Before any listener runs, store() copies donations, documents and sessions into
 * DataController. Paths built with me() need the session to have loaded, because they read the
 * stored membership id.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.Reaction;
import nl.alvinor.socie.model.post.PostBodyDonation;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;

/**
 * Calls the community's API (base URL R.string.api_url) on one shared Volley queue. Answers go to
 * the caller: a SocieVolleyFeedListener, or a screen whose public callback methods are found by
 * name. Fetched donations, documents and the session are stored in DataController.
 */
public class VolleyFeedLoader {
    /**
     * Dates are parsed with an ISO 8601 zone suffix, so both "2026-12-17T14:05:00Z" and an offset
     * such as "+01:00" are accepted. The field is public, so other code can reuse the same
     * settings.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create();
    /**
     * The queue is rebuilt only when a loader is created with a different application context,
     * which usually means once per process.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final Object caller;
    private final String baseUrl;

    public VolleyFeedLoader(Object caller, Context context) {
        this.caller = caller;
        this.baseUrl = context.getString(R.string.api_url);
        Context app = context.getApplicationContext();
        // Compared by reference; the old queue is stopped before it is replaced, so its dispatcher
        // threads end.
        if (queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
    }

    public abstract static class SocieVolleyFeedListener<T> {
        public abstract void onResponse(T response);

        public abstract void onRequestFailed(int requestCode, ErrorMessage errorMessage);
    }

    /** Answer of GET session, stored in DataController and SocieAuthHandler when it arrives. */
    public static class Session {
        public Community community;
        public Membership membership;
        public List<String> roles;
    }

    public void getSession(SocieVolleyFeedListener<Session> listener) {
        request(Request.Method.GET, "session", null, Session.class, listener);
    }

    public void getMembershipBalance() {
        // With fail set to null, call() finds no method by that name, so a failed request is
        // dropped without any callback.
        load(Request.Method.GET, me() + "/balance", null, MembershipBalance.class, "onMembershipBalanceResult", null);
    }

    public void getDonation(String id) {
        load(Request.Method.GET, "donations/" + id, null, Donation.class, "onDonationResult", null);
    }

    public void getDonationAmount(String donationId) {
        load(Request.Method.GET, "donations/" + donationId + "/amount", null, DonationAmount.class, "onDonationAmountResult", null);
    }

    public void addMembershipPayment(String membershipId, String donationId, String type, int amount, String paymentId) {
        Map<String, Object> body = new HashMap<>();
        body.put("donation_id", donationId);
        body.put("type", type);
        body.put("amount", amount);
        body.put("payment_id", paymentId);
        // On success the caller's membershipPaymentSuccess gets the Payment; on failure its
        // paymentFailed gets the HTTP status, or 0 when the server never answered.
        load(Request.Method.POST, "memberships/" + membershipId + "/payments", body, Payment.class, "membershipPaymentSuccess", "paymentFailed");
    }

    public void getMembershipPayments() {
        // A TypeToken keeps the list's element type, which a plain Class cannot carry, so Gson
        // builds Payment objects and not maps.
        load(Request.Method.GET, me() + "/payments", null, new TypeToken<List<Payment>>() {
        }.getType(), "onPaymentsResult", null);
    }

    public void addMembershipDirectPayment(List<PostBodyDonation> items, int chargeAmount, String method, Boolean includeTransactionCosts) {
        Map<String, Object> body = new HashMap<>();
        body.put("items", items);
        body.put("chargeAmount", chargeAmount);
        body.put("method", method);
        body.put("includeTransactionCosts", includeTransactionCosts);
        load(Request.Method.POST, me() + "/direct-payments", body, Payment.class, "membershipDirectPaymentSuccess", "paymentFailed");
    }

    public void getPayment(String paymentId, SocieVolleyFeedListener<Payment> listener) {
        request(Request.Method.GET, "payments/" + paymentId, null, Payment.class, listener);
    }

    public void getDocument(String moduleId, String pageId, String documentId) {
        // Because the answer is a Document, store() caches it before onDocumentResult runs, so
        // DataController.getPageDocument can find it.
        load(Request.Method.GET, "modules/" + moduleId + "/pages/" + pageId + "/documents/" + documentId, null, Document.class, "onDocumentResult", "requestFailed");
    }

    public void getAllUnitedCompetitionClubs() {
        // These club calls use the caller itself as the listener, so the caller must extend
        // SocieVolleyFeedListener; otherwise the cast throws ClassCastException when the method
        // runs.
        request(Request.Method.GET, "clubs", null, CompetitionsClubResponse[].class, (SocieVolleyFeedListener) caller);
    }

    public void getAllUnitedCompetitionClubsSearch(String text) {
        // Uri.encode escapes the search text, so spaces or '&' in it cannot break the query
        // string.
        request(Request.Method.GET, "clubs?search=" + Uri.encode(text), null, CompetitionsClubResponse[].class, (SocieVolleyFeedListener) caller);
    }

    public void getAllUnitedCompetitionClub(String clubId) {
        request(Request.Method.GET, "clubs/" + clubId, null, CompetitionsClubResponse.class, (SocieVolleyFeedListener) caller);
    }

    /** The club's coming matches, or its played ones when played is true. */
    public void getAllUnitedCompetitionClubMatches(String clubId, boolean played) {
        // The boolean is appended as the text "true" or "false".
        request(Request.Method.GET, "clubs/" + clubId + "/matches?played=" + played, null,
                nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch[].class, (SocieVolleyFeedListener) caller);
    }

    /** Sends body as JSON to baseUrl + path and answers the listener with the parsed answer. */
    public <T> void request(int method, String path, Object body, Type type, SocieVolleyFeedListener<T> listener) {
        // A null body sends no request body; otherwise the body is serialized with the shared
        // Gson. On success, store() runs before the listener. On error, a missing network response
        // (no connection, timeout) gives status 0 and a null ErrorMessage; otherwise the error
        // body is parsed as ErrorMessage.
        Request<T> request = new JsonRequest<T>(method, baseUrl + path, body == null ? null : gson.toJson(body), response -> {
            store(response);
            listener.onResponse(response);
        }, error -> {
            NetworkResponse response = error.networkResponse;
            listener.onRequestFailed(response == null ? 0 : response.statusCode,
                    response == null ? null : gson.fromJson(new String(response.data, StandardCharsets.UTF_8), ErrorMessage.class));
        }) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's network thread. If Gson throws here, Volley delivers a
                // VolleyError without a network response, so the listener receives 0 and null. The
                // null cache entry matches the request being uncached.
                return Response.success(gson.fromJson(new String(response.data, StandardCharsets.UTF_8), type), null);
            }
        };
        // Not cached, so every call reaches the server and stale data is never served from the
        // cache.
        request.setShouldCache(false);
        queue.add(request);
    }

    /** Answers the screen: ok gets the result, fail the HTTP status (each only if it takes it). */
    private void load(int method, String path, Object body, Type type, String ok, String fail) {
        request(method, path, body, type, new SocieVolleyFeedListener<Object>() {
            @Override
            public void onResponse(Object response) {
                call(ok, response);
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                // Only the status code reaches the caller's method; the parsed ErrorMessage is
                // discarded.
                call(fail, requestCode);
            }
        });
    }

    /**
     * Scans the caller's public methods, inherited ones included, and invokes the first whose name
     * matches. Arrays.copyOf fits the argument list to the parameter count: a method with no
     * parameters gets an empty array, and one with two gets the value plus null. When no name
     * matches, nothing happens.
     */
    private void call(String name, Object arg) {
        for (Method m : caller.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.setAccessible(true);
                    m.invoke(caller, Arrays.copyOf(new Object[]{arg}, m.getParameterCount()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /**
     * Only donations, documents and sessions are stored; every other answer goes straight to the
     * listener. A session also passes its roles to SocieAuthHandler.
     */
    private static void store(Object response) {
        DataController data = DataController.getInstance();
        if (response instanceof Donation) {
            data.putDonation((Donation) response);
        } else if (response instanceof Document) {
            data.putDocument((Document) response);
        } else if (response instanceof Session) {
            data.setSession(((Session) response).community, ((Session) response).membership);
            SocieAuthHandler.getInstance().setRoles(((Session) response).roles);
        }
    }

    private static String me() {
        // Throws NullPointerException when called before the session has stored a membership.
        return "memberships/" + DataController.getInstance().getMeMembership().get_id();
    }

    public void getComments(String idKey, String idValue, SocieVolleyFeedListener<List<Comment>> listener) {
        request(Request.Method.GET, "comments" + item(idKey, idValue), null, new TypeToken<List<Comment>>() {
        }.getType(), listener);
    }

    public void addComment(String idKey, String idValue, String text, SocieVolleyFeedListener<Comment> listener) {
        // The body is the JSON object {"text": text}, posted to the item's comment list.
        request(Request.Method.POST, "comments" + item(idKey, idValue), Collections.singletonMap("text", text), Comment.class, listener);
    }

    public void getReactions(String idKey, String idValue, SocieVolleyFeedListener<List<Reaction>> listener) {
        request(Request.Method.GET, "reactions" + item(idKey, idValue), null, new TypeToken<List<Reaction>>() {
        }.getType(), listener);
    }

    /** Adds the member's reaction with the emoji. */
    public void addReaction(String idKey, String idValue, String emoji, SocieVolleyFeedListener<Reaction> listener) {
        request(Request.Method.POST, "reactions" + item(idKey, idValue), Collections.singletonMap("emoji", emoji), Reaction.class, listener);
    }

    public void removeReaction(String reactionId, SocieVolleyFeedListener<Reaction> listener) {
        request(Request.Method.DELETE, "reactions/" + reactionId, null, Reaction.class, listener);
    }

    /** The bytes found at a full URL (a file of the API). */
    public void getFile(String url, SocieVolleyFeedListener<byte[]> listener) {
        // Takes a full URL, not a path under the base. Unlike request(), caching keeps Volley's
        // default, nothing is passed to store(), and any error reaches the listener as 0 and null.
        queue.add(new Request<byte[]>(Request.Method.GET, url, error -> listener.onRequestFailed(0, null)) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, null);
            }

            @Override
            protected void deliverResponse(byte[] response) {
                listener.onResponse(response);
            }
        });
    }

    private static String item(String idKey, String idValue) {
        // For example, idKey "document_id" and idValue "a b" give
        // "?idKey=document_id&idValue=a%20b".
        return "?idKey=" + Uri.encode(idKey) + "&idValue=" + Uri.encode(idValue);
    }
}
