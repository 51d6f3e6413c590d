/*
 * Value type for one server-sent event whose five fields are all optional. equals and hashCode
 * cover every field. toString renders the event as text lines through LineAppender.AppendLineStart.
 */
package unnamed

/**
 * A server-sent event.
 *
 * @param [data] Represents the `data` field
 * @param [event] Represents the `event` field
 * @param [id] Represents the `id` field
 * @param [retry] Represents the `retry` field
 * @param [comment] SSE comment field
 *
 */
@Suppress("KDOC_NO_CONSTRUCTOR_PROPERTY")
public class ServerSentEvent(
    public val data: String? = null,
    public val event: String? = null,
    public val id: String? = null,
    public val retry: Long? = null,
    public val comment: String? = null,
) : EventEncodable<String> {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerSentEvent) return false

        if (data != other.data) return false
        if (event != other.event) return false
        if (id != other.id) return false
        if (retry != other.retry) return false
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the field hashes with the usual 31 multiplier, and a null field contributes 0.
        // Two events with the same five values therefore always hash alike, which matches equals.
        var result = data?.hashCode() ?: 0
        result = 31 * result + (event?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (retry?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Fields are written in the order event, data, id, retry, then comment. The comment is
        // passed with an empty field name, unlike the other four.
        return with(LineAppender) {
            buildString {
                AppendLineStart(event, "event", this)
                AppendLineStart(data, "data", this)
                AppendLineStart(id, "id", this)
                AppendLineStart(retry, "retry", this)
                AppendLineStart(comment, "", this)
            }
        }
    }
}
