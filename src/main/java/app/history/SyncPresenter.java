package app.history;

/**
 * Built by DataManager beside the journal presenters; nothing calls it.
 */
public class SyncPresenter {
}
