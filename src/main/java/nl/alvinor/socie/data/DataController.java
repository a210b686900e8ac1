/*
 * Keeps one in-memory store for the whole process: the session's community and membership, the
 * fetched donations and documents, and the donation cart. setSession replaces the community and
 * membership and empties both caches; VolleyFeedLoader fills the caches through putDonation and
 * putDocument. Lookups by id scan lists in order and return null when nothing matches or no
 * community is loaded. Nothing here is synchronized; Volley delivers its answers on the main
 * thread.
 */
package nl.alvinor.socie.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;

/**
 * Holds the session in memory: the community (modules, pages), the member's membership, the
 * fetched donations and documents, and the donation cart.
 */
public class DataController {
    private static final DataController instance = new DataController();

    private Community community;
    private Membership meMembership;
    private final Map<String, Donation> donations = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final List<CartItem> cartItems = new ArrayList<>();

    public static DataController getInstance() {
        return instance;
    }

    /** A new session starts with empty donation and document caches. */
    public void setSession(Community community, Membership membership) {
        // The cart is not cleared here, so cart items outlive a new session.
        this.community = community;
        this.meMembership = membership;
        donations.clear();
        documents.clear();
    }

    public Community getCommunity() {
        return community;
    }

    public Membership getMeMembership() {
        return meMembership;
    }

    /**
     * On duplicate ids the first module in list order wins; a null id matches nothing because
     * equals is called on the stored id.
     */
    public Module getModule(String id) {
        if (community != null && community.modules != null) {
            for (Module module : community.modules) {
                if (module.get_id().equals(id)) {
                    return module;
                }
            }
        }
        return null;
    }

    public Page getPage(String id) {
        if (community != null && community.pages != null) {
            for (Page page : community.pages) {
                if (page.get_id().equals(id)) {
                    return page;
                }
            }
        }
        return null;
    }

    /** A document of one of the community's pages, or one fetched by the loader. */
    public Document getPageDocument(String documentId) {
        // Pages are searched first, so a document on a page takes precedence over a cached
        // document with the same id.
        if (community != null && community.pages != null) {
            for (Page page : community.pages) {
                if (page.documents != null) {
                    for (Document document : page.documents) {
                        if (document.get_id().equals(documentId)) {
                            return document;
                        }
                    }
                }
            }
        }
        // Falls back to documents fetched one by one; returns null when neither source has the id.
        return documents.get(documentId);
    }

    public void putDocument(Document document) {
        // A document with an id already cached replaces the older entry.
        documents.put(document.get_id(), document);
    }

    public Donation getDonation(String id) {
        return donations.get(id);
    }

    public void putDonation(Donation donation) {
        donations.put(donation.get_id(), donation);
    }

    public CartItem getCartItem(String donationId) {
        // Returns the first item for the donation; removeFromCartById below removes every item
        // that matches.
        for (CartItem cartItem : cartItems) {
            if (cartItem.getIdValue().equals(donationId)) {
                return cartItem;
            }
        }
        return null;
    }

    /** The live cart list. */
    public List<CartItem> getCartItems() {
        // The list itself, not a copy: MainActivity reads count and total from it, and callers'
        // changes alter the cart directly.
        return cartItems;
    }

    public void addToCart(CartItem cartItem) {
        cartItems.add(cartItem);
    }

    public void removeFromCart(int index) {
        // The index must be in range, otherwise List.remove throws IndexOutOfBoundsException.
        cartItems.remove(index);
    }

    public void removeFromCartById(String donationId) {
        cartItems.removeIf(cartItem -> cartItem.getIdValue().equals(donationId));
    }

    public void removeAllCartItems() {
        cartItems.clear();
    }
}
