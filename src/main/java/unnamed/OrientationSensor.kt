/*
 * The orientation sensor base that OrientationSource extends; it declares no members.
 */
package unnamed

interface OrientationSensor
