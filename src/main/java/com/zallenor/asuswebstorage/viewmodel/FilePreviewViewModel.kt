/*
 * Holds the state of a file preview screen as LiveData and forwards each load, refresh and rename
 * request to a PreviewRepository, passing itself as the listener for the repository's callbacks.
 * The callbacks write results back into the LiveData fields: task outcomes become flags, a
 * conversion response becomes a pdf.js viewer link, and ready paths, text and preview URLs are
 * stored for observers. initConfig must run first, because refresh, prepareFile, loadPdfFile and
 * loadThumbnail cast apiConfig or fsInfo to non-null types and throw if either is still null.
 */
package com.zallenor.asuswebstorage.viewmodel

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.AsyncTask
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zallenor.asuswebstorage.handler.entity.FsInfo
import com.zallenor.asuswebstorage.model.PreviewItem
import com.zallenor.asuswebstorage.repository.PreviewRepository
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener as TaskCallback
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.net.URLEncoder as URLUTF8Encoder
import kotlinx.coroutines.Job
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiCookies
import net.obmevia.aws.api.entity.FileConvertFormatResponse

class FilePreviewViewModel : ViewModel(), PreviewRepository.PreviewStateListener,
    TaskCallback, PreviewRepository.PathListener, PreviewRepository.TextListener, PreviewRepository.PreviewReadyListener {

    val pageIndex = MutableLiveData<Int>()
    val apiConfig = MutableLiveData<ApiConfig>()
    val fsInfo = MutableLiveData<FsInfo>()
    val previewData = MutableLiveData<PreviewItem>()
    val directDownloadUrl = MutableLiveData<String>()
    val localPath = MutableLiveData<String>()
    val pdfRenderer = MutableLiveData<PdfRenderer>()
    val pdfPage = MutableLiveData<PdfRenderer.Page>()
    val loading = MutableLiveData<Boolean>()
    val taskFailed = MutableLiveData<Boolean>()
    val problemFlag = MutableLiveData<Boolean>()
    val previewError = MutableLiveData<Boolean>()
    val previewFinished = MutableLiveData<Boolean>()
    val textContent = MutableLiveData<String>()
    /**
     * Must be assigned before any method here runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: PreviewRepository

    fun startPreview(context: Context, url: String) : AsyncTask<Void, Int, Void> {
        return repository.startPreview(this,context,url)
    }

    fun refresh(context: Context) {
        repository.refresh(this,context, apiConfig.value as ApiConfig,fsInfo.value as FsInfo)
    }

    fun renameFile(context: Context, currentPath: String, di: DownloadItem, userid: String, newName: String): AsyncTask<Void, Int, Void> {
        return repository.renameFile(context, currentPath, di, userid, newName)
    }

    suspend fun prepareFile(context: Context) : Job {
        // Within this class directDownloadUrl is only filled in by taskSuccess, so calling this
        // before a successful conversion callback makes the String cast throw.
        return repository.prepareFile(this,context, fsInfo.value as FsInfo, directDownloadUrl.value as String)
    }

    fun loadPdfFile(context: Context): AsyncTask<Void, Int, Void> {
        return repository.loadPdfFile(this,context,apiConfig.value as ApiConfig,fsInfo.value as FsInfo)
    }

    fun loadThumbnail(context: Context) {
        repository.loadThumbnail(this,context,fsInfo.value as FsInfo)
    }

    // Loads the account config and the file to preview from the repository.
    fun initConfig() {
        this.apiConfig.value = repository.getApiConfig()
        this.fsInfo.value = repository.getFsInfo()
    }

    /**
     * Both failure callbacks ignore their arguments and only ever set their flag to true.
     */
    override fun taskFail(task: Any?) {
        this.taskFailed.value = true
    }

    override fun taskOtherProblem(task: Any?, param: Any?) {
        this.problemFlag.value = true
    }

    // Builds a direct-download link for the converted file and opens it in the bundled pdf.js viewer.
    override fun taskSuccess(task: Any?, param: Any?) {
        val fcfr = param as FileConvertFormatResponse
        var deviceName: String = Build.DEVICE
        try {
            deviceName = URLUTF8Encoder.encode(deviceName, "UTF-8")
            // The name is encoded twice, so a space becomes "+" after the first pass and "%2B"
            // after the second.
            deviceName = URLEncoder.encode(deviceName, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val clientVersion =
            "&x-asc-device-name=" + deviceName + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion

        // The link targets the web relay host with the account token, session id, converted file
        // id and version, then appends the device name and client version pairs built above.
        val url = "https://${(apiConfig.value as ApiConfig).webRelay.toString()}/webrelay/directdownload/${(apiConfig.value as ApiConfig).token}/?dis=${ApiCookies.sid}&fi=${fcfr.fileId}&pv=1&queryMode=pft&ve=${fcfr.version}$clientVersion"
        this.directDownloadUrl.value = url
        val pdfUrl =
            "file:///android_asset/pdfjs/web/viewer.html?file=" + URLEncoder.encode(url, "UTF-8")
        // An empty MIME type is stored for this converted-file case, whereas onPreviewReady
        // receives one from the repository.
        this.previewData.value = PreviewItem(pdfUrl, "")
    }

    override fun onPreviewFinished() {
        this.previewFinished.value = true
    }

    override fun onPreviewError() {
        // This callback and onPathReady use postValue, which hands the update to the main thread,
        // while the other callbacks use setValue and so must be invoked on the main thread.
        this.previewError.postValue(true)
    }

    override fun onPathReady(path: String) {
        this.localPath.postValue(path)
    }

    override fun onTextReady(sb: StringBuilder) {
        this.textContent.value = sb.toString()
    }

    override fun onPreviewReady(previewUrl: String, mimeType: String) {
        this.previewData.value = PreviewItem(previewUrl, mimeType)
    }
}
