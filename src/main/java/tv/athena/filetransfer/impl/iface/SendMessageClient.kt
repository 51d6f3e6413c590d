/*
 * Declares a public interface that has no members of its own.
 */
package tv.athena.filetransfer.impl.iface

interface SendMessageClient{
}
