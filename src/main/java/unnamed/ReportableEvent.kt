/*
 * Marks a status event that the live status bus can post and report.
 */
package unnamed

interface ReportableEvent
