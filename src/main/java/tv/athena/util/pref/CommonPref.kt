package tv.athena.util.pref

/**
 * "CommonPref" 文件的偏好存储，与 CommonPrefs 是同一个
 */
typealias CommonPref = unnamed.CommonPrefs
