/*
 * Stand-in for the pay UI kit's state of one pay flow (billing SDK); nothing reads its fields here.
 */
package tv.athena.revenue.payui.model

class PayFlowModel
