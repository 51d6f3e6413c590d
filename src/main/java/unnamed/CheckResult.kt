/*
 * Models the result of a check as a string value read through value(). EmptyCheck and SimpleCheck
 * are plain results. The sealed Check branch separates in-progress states, Checking and
 * CheckingSecond, from completed checks made by a machine or a human. Each BaseCheck subclass
 * passes its name up as the base value and also returns that name from value().
 */
package unnamed

interface CheckResult {

    fun value(): String

    class EmptyCheck(val value: String) : CheckResult {
        override fun value(): String {
            // Returns an empty string whatever value was passed in, so value() never exposes the
            // constructor argument.
            return ""
        }
    }

    class SimpleCheck(val checked: String, val label: String) : CheckResult {
        override fun value(): String {
            // Only the checked string is returned; label is not part of value().
            return checked
        }
    }

    // 被check
    sealed interface Check : CheckResult {

        class Checking(val value: String) : Check {
            override fun value(): String {
                return value
            }

            override fun toString(): String {
                return "Checking($value)"
            }
        }

        class CheckingSecond(val value: String) : Check {
            override fun value(): String {
                return value
            }

            override fun toString(): String {
                return "Checking($value)"
            }
        }

        /**
         * Sealed, so CheckByMachine and CheckByHuman are the only completed checks, and a when
         * over BaseCheck can be exhaustive.
         */
        sealed class BaseCheck(val value: String) : Check {
            override fun value(): String {
                return value
            }

            /**
             * The machine name doubles as the base value; machineDetail appears only in
             * toString().
             */
            class CheckByMachine(val machineName: String, val machineDetail: String) : BaseCheck(machineName) {
                override fun value(): String {
                    return machineName
                }

                override fun toString(): String {
                    return "CheckByMachine($machineName, $machineDetail)"
                }

            }

            class CheckByHuman(val humanName: String) : BaseCheck(humanName) {
                override fun value(): String {
                    return humanName
                }

                override fun toString(): String {
                    return "CheckByHuman($humanName, )"
                }
            }
        }
    }
}
