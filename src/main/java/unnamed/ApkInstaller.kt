/*
 * Installs an APK by handing it to the system package installer through an ACTION_VIEW intent
 * whose data is a FileProvider content URI. createInstallIntent builds the intent.
 * startInstallWithSystemIntent checks that some activity can handle the intent, launches it, and
 * returns an error message or null. installApkWithoutValidation runs that launch with the app
 * context and sends an error report when a message comes back. installApkAsync does not launch
 * anything itself: it queues a FileMd5Verifier on TaskExecutor and gives it a main-looper Handler.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.utils.TaskExecutor
import java.io.File

/**
 * APK 安装执行器
 *
 * 负责使用系统意图安装 APK 文件，APK 的 URI 通过 FileProvider 生成。
 */
internal object ApkInstaller {

    /**
     * 使用系统意图安装 APK
     *
     * 通过 [createInstallIntent] 构造安装意图，存在可处理该意图的 Activity 时启动系统安装界面。
     * context 为 Activity 时使用 startActivityForResult（requestCode 为 999）。
     *
     * @param context 上下文（用于启动 Activity 和查询可处理意图的组件）
     * @param file 待安装的 APK 文件（`java.io.File`）
     * @return 安装失败时返回异常信息字符串，否则返回 null
     */
    @JvmStatic
    fun startInstallWithSystemIntent(context: Context, file: File): String? {
        try {
            val installIntent = createInstallIntent(context, file)
            // If createInstallIntent returned null, the !! throws here and control goes to the
            // catch below.
            val resolveInfos = context.packageManager.queryIntentActivities(installIntent!!, 0)
            // When no activity resolves the intent, nothing is launched and the method still
            // returns null, exactly as after a successful launch.
            if (resolveInfos.size > 0) {
                if (context is Activity) {
                    // From an Activity, the installer's result comes back to that activity's
                    // onActivityResult with request code 999.
                    context.startActivityForResult(installIntent, 999)
                } else {
                    context.startActivity(installIntent)
                }
            }
        } catch (e: Exception) {
            Logger2.i("InstallUtils", "使用系统的意图进行apk安装失败！exception = ${e.message}");
            // Exception.message may be null, in which case this branch also returns null.
            return e.message
        }

        return null
    }

    /**
     * 创建安装 Intent
     *
     * 构造 ACTION_VIEW 意图并设置 APK MIME 类型，用于引导系统安装包管理器。
     *
     * @param context 上下文
     * @param file APK 文件（`java.io.File`）
     * @return 安装 Intent，构造失败时返回 null
     */
    @JvmStatic
    fun createInstallIntent(context: Context, file: File): Intent? = try {
        val installIntent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed when the intent is started from a non-Activity context, such as the
        // application context passed in by installApkWithoutValidation.
        installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the installer open the content URI that FileProvider returns below.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // The authority is the application package name plus .updateFileProvider. getUriForFile
        // throws if no such provider exists or the file lies outside its declared paths, and the
        // catch then returns a null intent.
        installIntent.setDataAndType(
            FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".updateFileProvider",
                file
            ),
            "application/vnd.android.package-archive"
        )
        installIntent
    } catch (e: Exception) {
        Logger2.i("InstallUtils", "获取安装的意图失败！ exception = ${e.message}");
        null
    }

    /**
     * 直接安装 APK 文件（跳过校验）
     *
     * 通过系统意图启动安装流程，失败时记录日志并上报错误。
     *
     * @param file APK 文件（`java.io.File`）
     */
    @JvmStatic
    fun installApkWithoutValidation(file: File) {
        val errorMessage = ApkInstaller.startInstallWithSystemIntent(AppGlobals.getAppContext(), file)
        // isError is true when the message is null or empty, so the report below runs only when a
        // non-empty message came back.
        val isError = TextUtils.isEmpty(errorMessage)
        if (!isError) {
            val reportMessage = "installApkWithOutValid: $errorMessage"
            Logger2.i("ResultReport", "report: reportInstallError ")
            // 安装错误上报：消息类型 7
            ResultReporter.sendReport(ResultReporter.buildReportUrl(7, -1, reportMessage))
        }
    }

    /**
     * 异步安装 APK 文件（带回调）
     *
     * 创建主线程 Handler，并把 [FileMd5Verifier] 任务交给 [TaskExecutor] 执行。
     *
     * @param updateEntity 版本信息实体
     * @param file 待安装的 APK 文件（`java.io.File`）
     * @param listener 安装结果回调
     */
    @JvmStatic
    fun installApkAsync(
        updateEntity: UpdateEntity,
        file: File,
        listener: UpdateHandler.InstallListener?
    ) {
        // Bound to the main looper, so anything posted through this Handler runs on the main
        // thread, whichever thread TaskExecutor uses.
        val handler = Handler(Looper.getMainLooper())
        TaskExecutor.execute(
            FileMd5Verifier(
                file,
                updateEntity,
                handler,
                listener
            )
        )
    }
}
