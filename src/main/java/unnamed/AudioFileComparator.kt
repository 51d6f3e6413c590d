/*
 * Orders the cached audio files of the debug listing newest first.
 */
package unnamed

class AudioFileComparator : Comparator<AudioMaterialCache.AudioFile> {
    override fun compare(o1: AudioMaterialCache.AudioFile, o2: AudioMaterialCache.AudioFile) =
        compareValues(o2.lastModified, o1.lastModified)
}

typealias AudioFileSortComparator = AudioFileComparator
