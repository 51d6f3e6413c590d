package unnamed

/**
 * 绿幕抠图备用背景
 *
 */
object GreenMattingResources {
    /**
     * 获取备用背景路径
     *
     * @return 备用背景路径
     */
    val greenMattingBackupPath: String
        get() = AppPaths.baseDirectory + "green_matting_backup_bg.png"
}
