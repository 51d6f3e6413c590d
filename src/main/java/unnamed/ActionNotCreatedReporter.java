/*
 * Checks the owner's current action record. If a record exists but is not created, it logs an
 * ErrActNotCreated event. If SdkConfig also has reporting enabled, it marks the record reported
 * and sends a new id from ErrorIds.create to the callback.
 */
package unnamed;

public class ActionNotCreatedReporter implements Runnable {
    public final ActionHolder owner;
    public final PayResultCallback reporter;

    public ActionNotCreatedReporter(ActionHolder owner, PayResultCallback reporter) {
        this.owner = owner;
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        // Read at run time, so a record set after scheduling is still seen.
        ActionRecord record = owner.record;
        if (record == null) {
            return;
        }
        if (!record.created) {
            AudioCacheStore.report(record, "biz", "ErrActNotCreated", "");
            boolean toReport = SdkConfig.get().reportEnabled;
            if (toReport) {
                record.reported = true;
                String err = ErrorIds.create();
                reporter.report(err);
            }
        }
    }
}
