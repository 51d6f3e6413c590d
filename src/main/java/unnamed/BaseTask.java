/*
 * The base of the SDK tasks that StatsReportTask and SubclassStub extend: a Runnable whose run does
 * nothing unless a subclass gives one.
 */
package unnamed;

abstract class BaseTask implements Runnable {
    @Override
    public void run() {
    }
}
