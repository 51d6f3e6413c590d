/*
 * Uploads a local file or an in-memory byte array to a BOS bucket on one shared background thread.
 * Start, progress, success, failure and multipart-initialisation events go to registered listeners
 * on the Android main thread. initClient must run first: it stores the bucket, key, source and
 * endpoint and builds the client with session credentials. start queues an UploadTask, which sends
 * sources under 1048576 bytes as one PUT and larger ones as a multipart upload that resumes after
 * parts the server already lists. Workers only post Messages to a main-looper handler, which
 * passes them on to the listeners.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidubce.AbstractBceClient;
import com.baidubce.BceClientConfiguration;
import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.Protocol;
import com.baidubce.auth.BceV1Signer;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.http.BceHttpClient;
import com.baidubce.http.HttpMethodName;
import com.baidubce.http.RetryPolicy;
import com.baidubce.internal.InternalRequest;
import com.baidubce.internal.RestartableFileInputStream;
import com.baidubce.internal.RestartableInputStream;
import com.baidubce.internal.RestartableMultiByteArrayInputStream;
import com.baidubce.internal.RestartableNonResettableInputStream;
import com.baidubce.internal.RestartableResettableInputStream;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.BosResponse;
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest;
import com.baidubce.services.bos.model.CompleteMultipartUploadResponse;
import com.baidubce.services.bos.model.InitiateMultipartUploadRequest;
import com.baidubce.services.bos.model.InitiateMultipartUploadResponse;
import com.baidubce.services.bos.model.ListPartsRequest;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PartETag;
import com.baidubce.services.bos.model.PartSummary;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.baidubce.services.bos.model.UploadPartRequest;
import com.baidubce.services.bos.model.UploadPartResponse;
import com.baidubce.util.CheckUtils;
import com.baidubce.util.ConvertUtils;
import com.baidubce.util.HashUtils;
import com.baidubce.util.JsonUtils;
import com.baidubce.util.MD5DigestCalculatingInputStream;
import com.baidubce.util.Mimetypes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import com.yy.yycloud.bs2.BS2Logger;
import com.yy.yycloud.bs2.uploader.UploadResult;

public class BosUploadImpl implements BosUploader {

    public String bucketName;
    public String objectKey;
    /**
     * Null makes uploadMultipart initiate a new multipart upload and store its id here; any
     * non-null value is reused as is. stop queues a StopTask only when this is non-null.
     * initClient sets it to null.
     */
    public String uploadId;
    public String filePath;
    public BosClient client;
    public String endpoint;
    /**
     * Used only when filePath is empty; start returns code 8 if both filePath and content are
     * missing.
     */
    public byte[] content;
    /**
     * When non-empty, notifySuccess builds the result URL on this host instead of bucket.endpoint.
     */
    public String customDomain;
    /**
     * Copied into the metadata of the single PUT, the multipart initiation and the completion
     * request.
     */
    public String contentType = "application/octet-stream";

    /**
     * The handler iterates this set on the main thread for start, progress, success and error
     * events.
     */
    public final HashSet<UploadCallback> listeners = new HashSet<>();
    /**
     * Called only for UPLOAD_INIT messages whose payload carries a non-null upload id.
     */
    public final HashSet<InitListener> initListeners = new HashSet<>();

    public int maxProgress = 100;
    /**
     * Set by stop and not reset anywhere in this class; after that, start returns code 1 without
     * queuing anything.
     */
    public boolean stopped = false;

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever worker posted
     * the message. message.what selects the event and message.obj carries an UploadInfo2, except
     * for UPLOAD_START, which carries none.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            // The iterator starts over listeners; only the UPLOAD_INIT case replaces it with one
            // over initListeners.
            Iterator iterator = listeners.iterator();

            UploadInfo2 info;
            switch (message.what) {
                case UPLOAD_START:
                    while (iterator.hasNext()) {
                        UploadCallback callback = (UploadCallback) iterator.next();
                        callback.onStart(outerInstance());
                    }
                    break;
                case UPLOAD_PROCESS:
                    info = (UploadInfo2) message.obj;
                    while (iterator.hasNext()) {
                        UploadCallback callback = (UploadCallback) iterator.next();
                        callback.onProcess(info.totalBytes, info.percent, info.uploadedBytes);
                    }
                    break;
                case UPLOAD_SUCCESS:
                    info = (UploadInfo2) message.obj;
                    while (iterator.hasNext()) {
                        UploadCallback callback = (UploadCallback) iterator.next();
                        callback.onComplete(outerInstance(), info.url);
                    }
                    break;
                case UPLOAD_FAIL:
                    info = (UploadInfo2) message.obj;
                    while (iterator.hasNext()) {
                        UploadCallback callback = (UploadCallback) iterator.next();
                        callback.onError(outerInstance(), info.errorCode, info.errorMessage);
                    }
                    break;
                case UPLOAD_INIT:
                    info = (UploadInfo2) message.obj;
                    // uploadMultipart fills this from the current upload id just before posting,
                    // so init listeners hear of it before any part is sent.
                    if (info.uploadId != null) {
                        iterator = initListeners.iterator();
                        while (iterator.hasNext()) {
                            InitListener listener = (InitListener) iterator.next();
                            listener.onInit();
                        }
                    }
                    break;
            }
        }

        private BosUploadImpl outerInstance() {
            return BosUploadImpl.this;
        }
    };

    /**
     * Returns 0 when the task is queued, 8 when neither a file path nor content was set, and 1
     * after stop. The upload itself runs asynchronously and reports its outcome only through
     * handler messages, never through this return value.
     */
    public final int start() {
        int errorCode = 0;

        if (TextUtils.isEmpty(filePath) && content == null) {
            errorCode = 8;
        } else if (this.stopped) {
            Log.d("BS2LOG", "BosUploadImpl ".concat("hasStop is true"));
            errorCode = 1;
        } else {
            // The executor is created lazily under the holder's lock and has a single thread. All
            // upload and stop tasks from every instance therefore run one at a time, in submission
            // order.
            ExecutorHolder2 holder = ExecutorHolder2.instance;
            ExecutorService executor;
            synchronized (holder) {
                if (holder.executor == null) {
                    holder.executor = Executors.newFixedThreadPool(1);
                }
                executor = holder.executor;
            }
            // The returned Future is discarded; failures reach listeners only as UPLOAD_FAIL
            // messages posted by UploadTask.call.
            executor.submit(new UploadTask());
        }

        return errorCode;
    }

    @Override
    public final void cancel() {
        // Only the first call has an effect. Before a multipart upload id exists, only the flag is
        // set. An upload task that is already running is not interrupted here.
        if (!stopped) {
            this.stopped = true;
        }
    }

    /**
     * Picks single PUT or multipart by source size, and turns every exception into an UPLOAD_FAIL
     * message.
     */
    public class UploadTask implements Callable {

        @Override
        public final Object call() {
            try {
                // An empty filePath selects the content array; start has already ensured that one
                // of the two is set.
                if (TextUtils.isEmpty(filePath)) {
                    // The boundary is strict: a 1048575-byte array goes through uploadSingle, a
                    // 1048576-byte one through uploadMultipart.
                    return content.length < 1048576L ? uploadSingle(null, content) : uploadMultipart(null, content);
                } else {

                    File file = new File(filePath);
                    // File.length returns 0 for a missing file. A wrong path therefore takes the
                    // single-PUT route and fails there when the file is opened for hashing.
                    if (file.length() < 1048576L) {
                        return uploadSingle(file, null);
                    }
                    return uploadMultipart(file, null);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = UPLOAD_FAIL;
                UploadInfo2 info = new UploadInfo2();
                info.errorCode = -1;
                info.errorMessage = e.getMessage();
                msg.obj = info;
                handler.sendMessage(msg);
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds and sends the PUT request by hand from the client's internals. Exactly one of
         * file or content is expected to be non-null. The body becomes a restartable stream, the
         * length from the metadata becomes Content-Length, and UPLOAD_SUCCESS is posted only if
         * the call returns without throwing.
         */
        public final UploadResult uploadSingle(File file, byte[] content) {
            Object localInputStream = null;
            PutObjectRequest request;
            if (file != null) {
                request = new PutObjectRequest(bucketName, objectKey, file, null, new ObjectMetadata());
            } else {
                // This stream is kept so it can be closed after the upload has finished.
                localInputStream = new ByteArrayInputStream(content);
                request = new PutObjectRequest(bucketName, objectKey, null, (InputStream) localInputStream, new ObjectMetadata());
            }
            // A fresh metadata object holding contentType replaces the one given to the
            // constructor.
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.g = contentType;
            request.g = metadata;
            request.h = new ProgressListener(this);

            BosClientConfiguration clientConfig = client.c;
            String key = request.d;
            // A null or empty key is rejected before any request is built or any file is read.
            if (key == null || key.isEmpty()) {
                MultiListener.throwIllegalArgument("object key should not be null or empty");
                return null;
            }
            InternalRequest internalRequest = client.b(request, HttpMethodName.PUT);
            ObjectMetadata objectMetadata = request.g;
            File requestFile = request.e;
            if (requestFile != null) {
                // Files over 5368709120 bytes are rejected locally with a client-type 400
                // EntityTooLarge error, before any hashing or network I/O.
                if (requestFile.length() > 5368709120L) {
                    BceServiceException exception = new BceServiceException("Your proposed upload exceeds the maximum allowed object size.");
                    exception.setStatusCode(400);
                    exception.setErrorCode("EntityTooLarge");
                    exception.setErrorType(BceServiceException.ErrorType.Client);
                    throw exception;
                }
                // A negative value is replaced by the file length; the same value later becomes
                // the Content-Length header.
                if (objectMetadata.e < 0L) {
                    objectMetadata.e = requestFile.length();
                }
                // The lookup by file name happens only when contentType was null, because the
                // metadata was filled from that field above.
                if (objectMetadata.g == null) {
                    objectMetadata.g = Mimetypes.a().b(requestFile.getName());
                }
                // the SHA-256 of the file is only sent when the whole file is uploaded
                if (objectMetadata.e == requestFile.length()) {
                    // The file is read twice, once fully here for the hash and again by the upload
                    // stream. The hash stream is closed in finally even when hashing throws.
                    FileInputStream hashStream = null;
                    try {
                        hashStream = new FileInputStream(requestFile);
                        char[] hash = ConvertUtils.b(HashUtils.a(hashStream));
                        objectMetadata.b = new String(hash);
                    } catch (Exception ex) {
                        throw new BceClientException("Unable to calculate SHA-256 hash", ex);
                    } finally {
                        if (hashStream != null) {
                            try {
                                hashStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                try {
                    // The stream's fields are filled directly with the file and a new
                    // FileInputStream; a file that is missing by now surfaces as
                    // BceClientException.
                    RestartableFileInputStream fileStream = new RestartableFileInputStream();
                    fileStream.b = requestFile;
                    fileStream.c = new FileInputStream(requestFile);
                    internalRequest.e = fileStream;
                } catch (FileNotFoundException ex) {
                    throw new BceClientException("Unable to find file to upload", ex);
                }
            } else {
                InputStream requestStream = request.f;
                // Neither a file nor a stream is set: CheckUtils rejects the request here.
                CheckUtils.c(requestStream, "Either file or inputStream should be set.");
                if (objectMetadata.e < 0L) {
                    // length unknown: buffer the whole stream in chunks
                    ArrayList list = new ArrayList<>();
                    // Chunk size comes from the configuration built in initClient, 5242880 bytes.
                    // A 3000000-byte stream fills part of one chunk, and the recorded length of
                    // 3000000 keeps the unused tail out of the body.
                    int bufferSize = clientConfig.t;
                    long readTotal = 0L;
                    readLoop:
                    while (true) {
                        byte[] buffer = new byte[bufferSize];
                        list.add(buffer);
                        int offset = 0;
                        while (offset < bufferSize) {
                            int read;
                            try {
                                read = requestStream.read(buffer, offset, bufferSize - offset);
                            } catch (IOException ex) {
                                throw new BceClientException("Fail to read data:" + ex.getMessage(), ex);
                            }
                            // End of stream: the bytes read so far become the length, and the
                            // chunk list is checked and wrapped in a multi-array stream limited to
                            // that length.
                            if (read < 0) {
                                objectMetadata.e = readTotal;
                                long length = objectMetadata.e;
                                RestartableMultiByteArrayInputStream multiStream = new RestartableMultiByteArrayInputStream();
                                multiStream.c = 0L;
                                // The list must be non-empty, contain no null or empty arrays, and
                                // hold at least length bytes in total.
                                CheckUtils.a("byteArrayList should not be empty.", !list.isEmpty());
                                long total = 0L;
                                int size = list.size();
                                int index = 0;
                                while (index < size) {
                                    Object element = list.get(index);
                                    index++;
                                    byte[] bytes = (byte[]) element;
                                    CheckUtils.c(bytes, "byteArrayList should not contain null element.");
                                    CheckUtils.a("byteArrayList should not contain empty byte array.",
                                            bytes.length > 0);
                                    total += (long) bytes.length;
                                }
                                CheckUtils.b(total >= length,
                                        "The specified length(%s) is greater than the total length(%s) of elements in byteArrayList.",
                                        length, total);
                                multiStream.d = ((byte[]) list.get(0)).length;
                                // Every chunk except the last must match the first chunk's length;
                                // the loop checks indices 1 through size-2.
                                for (int position = 1; position < list.size() - 1; position++) {
                                    int elementLength = ((byte[]) list.get(position)).length;
                                    int firstLength = multiStream.d;
                                    CheckUtils.b(elementLength == firstLength,
                                            "All elements in byteArrayList except the last one should have the same length. The first element's length is %s but the %sth element's length is %s.",
                                            firstLength, position, elementLength);
                                }
                                multiStream.b = list;
                                multiStream.e = length;
                                internalRequest.e = multiStream;
                                // The label ends both loops at once; a plain break would only
                                // leave the inner loop and start a new chunk.
                                break readLoop;
                            }
                            readTotal += (long) read;
                            offset += read;
                        }
                    }
                } else {
                    // With a known length, a stream that is already restartable is used directly.
                    // Otherwise it is wrapped for mark/reset when it supports marking, or buffered
                    // with the configured chunk size when it does not.
                    if (requestStream instanceof RestartableInputStream) {
                        internalRequest.e = (RestartableInputStream) requestStream;
                    } else {
                        RestartableInputStream restartableStream;
                        if (requestStream.markSupported()) {
                            restartableStream = new RestartableResettableInputStream(requestStream);
                        } else {
                            restartableStream = new RestartableNonResettableInputStream(requestStream, clientConfig.t);
                        }
                        internalRequest.e = restartableStream;
                    }
                }
                // For stream sources, the fallback lookup is done on the object key instead of a
                // file name.
                if (objectMetadata.g == null) {
                    objectMetadata.g = Mimetypes.a().b(request.d);
                }
            }
            // Content-Length always comes from the metadata length computed above, never from the
            // stream itself.
            internalRequest.a("Content-Length", String.valueOf(objectMetadata.e));
            BosClient.d(internalRequest, objectMetadata);
            BosResponse response;
            try {
                response = (BosResponse) client.a(internalRequest, BosResponse.class, request.h);
            } finally {
                try {
                    internalRequest.e.close();
                } catch (Exception ignored) {
                }
            }

            PutObjectResponse putResponse = new PutObjectResponse();
            putResponse.setServerCallbackReturnBody(response.getServerCallbackReturnBody());
            putResponse.setHttpResponse(response.getHttpResponse());
            putResponse.setETag(response.getMetadata().k);
            putResponse.setCrc32(response.getMetadata().l);
            putResponse.getETag();
            // Success is posted before the local byte-array stream is closed; a failure to close
            // is only logged.
            notifySuccess();
            UploadResult result = new UploadResult();
            if (localInputStream != null) {
                try {
                    ((InputStream) localInputStream).close();
                } catch (Exception ex) {
                    Log.d("BS2LOG", "BosUploadImpl ".concat("onceUpload inputStream close ex: " + ex));
                }
            }
            return result;
        }

        /**
         * Runs the multipart upload in steps. It initiates unless an id exists, lists the parts
         * already on the server, skips their bytes in the source, and uploads the remaining parts
         * of at most 1048576 bytes, each checked against MD5. Then it completes with the collected
         * part list and posts UPLOAD_SUCCESS. Exceptions propagate to call.
         */
        public final UploadResult uploadMultipart(File file, byte[] content) throws IOException, JSONException {

            InitiateMultipartUploadRequest request;
            // An existing id resumes that upload: listing and part uploads below use it directly.
            if (uploadId == null) {
                request = new InitiateMultipartUploadRequest(bucketName, objectKey);
                request.e = new ObjectMetadata();
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.g = contentType;
                request.e = metadata;
                InternalRequest initRequest = client.b(request, HttpMethodName.POST);
                // The valueless uploads parameter and zero Content-Length make this POST the
                // initiation request.
                initRequest.b("uploads", null);
                initRequest.a("Content-Length", String.valueOf(0));
                ObjectMetadata requestMetadata = request.e;
                if (requestMetadata != null) {
                    BosClient.d(initRequest, requestMetadata);
                }
                InitiateMultipartUploadResponse response = (InitiateMultipartUploadResponse) client.a(initRequest,
                        InitiateMultipartUploadResponse.class, null);
                // Kept on the instance so stop can queue a StopTask and a later run can resume
                // this upload.
                uploadId = response.getUploadId();
            }

            BS2Logger.log("UploadId: " + uploadId);
            long size = file != null ? file.length() : content.length;

            // Example: a 2500000-byte source gives 2500000 / 1048576 = 2 whole parts plus a
            // remainder, so partCount is 3.
            int partCount = (int) (size / 1048576L);
            if (size % 1048576L != 0L) {
                ++partCount;
            }

            // Becomes the highest part number listed by the server; the code below treats parts 1
            // through that number as already uploaded.
            int priPartNumber = 0;
            ArrayList _partETags = new ArrayList();
            // Both names refer to one list. It collects the server-listed parts first and then
            // each newly uploaded part, and becomes the completion body.
            ArrayList allParts = _partETags;
            InputStream inputStream;
            if (file != null) {
                inputStream = new FileInputStream(file);
            } else {
                inputStream = new ByteArrayInputStream(content);
            }
            try {
            try {
                ListPartsRequest partsRequest = new ListPartsRequest(bucketName, objectKey, uploadId);
                partsRequest.f = -1;

                PartSummary partSummary;
                PartETag partETag;
                // The add in the for-update runs after each body, so every listed part is copied
                // into a PartETag and appended.
                for (Iterator iter = client.c(partsRequest).getParts().iterator(); iter.hasNext(); ((ArrayList) _partETags).add(partETag)) {
                    partSummary = (PartSummary) iter.next();
                    priPartNumber = Math.max(priPartNumber, partSummary.a);

                    partETag = new PartETag();
                    partETag.a = partSummary.a;
                    partETag.b = partSummary.b;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //如果分片已经有超过一个分片上传上去，跳过之前上传的
            if (priPartNumber != 0) {
                // Example: with 2 parts listed, 2 * 1048576 = 2097152 bytes are read into a
                // scratch buffer and discarded, leaving the source at the start of part 3.
                long howMuchShouldSkip = (long) priPartNumber * 1048576L;
                byte[] tmp = new byte[1048576];
                long skiped = 0;
                int _skiped;
                do {
                    _skiped = inputStream.read(tmp, 0, (int) Math.min(tmp.length, howMuchShouldSkip - skiped));
                    skiped += _skiped;
                } while (_skiped >= 0 && (long) skiped < howMuchShouldSkip);
            }

            // UPLOAD_INIT is posted after listing and skipping but before any part is sent, so
            // init listeners get the id even if the first part then fails.
            String uploadIdTmp = uploadId;
            Message msg = new Message();
            msg.what = 100010;
            UploadInfo2 info = new UploadInfo2();
            info.uploadId = uploadIdTmp;
            msg.obj = info;
            handler.sendMessage(msg);

            Message startMsg = new Message();
            startMsg.what = 100001;
            handler.sendMessage(startMsg);

            // Each pass uploads part priPartNumber + 1 and increments only afterwards, keeping
            // part numbers 1-based and following on from the skipped ones.
            while (priPartNumber < partCount) {
                // A full part is 1048576 bytes and the last part takes the remainder; with 2500000
                // bytes, part 3 gets 2500000 - 2097152 = 402848 bytes.
                long partTotal = 1048576L < size - (long) priPartNumber * 1048576L
                        ? 1048576L : size - (long) priPartNumber * 1048576L;
                byte[] bytes = new byte[(int) partTotal];
                int totalRead = 0;

                // Reads repeatedly until the part buffer is full or the source reports end of
                // stream.
                do {
                    int bytesRead = inputStream.read(bytes, totalRead, bytes.length - totalRead);
                    if (bytesRead < 0) {
                        break;
                    }
                    totalRead += bytesRead;
                } while (totalRead < partTotal);

                ByteArrayInputStream inputStreamTmp = new ByteArrayInputStream(bytes);
                UploadPartRequest uploadPartRequest = new UploadPartRequest();
                uploadPartRequest.i = null;
                uploadPartRequest.b(bucketName);
                uploadPartRequest.c(objectKey);
                // The upload id must be non-null here; CheckUtils rejects a null one before
                // anything is sent.
                CheckUtils.c(uploadId, "uploadId should not be null.");
                uploadPartRequest.e = uploadId;
                uploadPartRequest.h = inputStreamTmp;
                CheckUtils.a("partSize should not be negative.", partTotal >= 0L);
                uploadPartRequest.g = partTotal;
                int partNumber = priPartNumber + 1;
                CheckUtils.b(partNumber > 0, "partNumber should be positive, but is %s", partNumber);
                uploadPartRequest.f = partNumber;
                uploadPartRequest.i = new PartCallback(this, allParts);

                if (uploadPartRequest.g > 5368709120L) {
                    throw new BceClientException("PartNumber " + uploadPartRequest.f
                            + " : Part Size should not be more than 5GB.");
                }
                // The part goes out as a PUT with uploadId and partNumber query parameters and an
                // exact Content-Length.
                InternalRequest partRequest = client.b(uploadPartRequest, HttpMethodName.PUT);
                partRequest.b("uploadId", uploadPartRequest.e);
                partRequest.b("partNumber", String.valueOf(uploadPartRequest.f));
                partRequest.a("Content-Length", String.valueOf(uploadPartRequest.g));
                InputStream partSource = uploadPartRequest.h;
                MD5DigestCalculatingInputStream md5Stream;
                InputStream partStream;
                try {
                    // Routing the bytes through the MD5 stream gives a digest once the body is
                    // sent. If no MD5 implementation exists, the integrity check below is skipped.
                    md5Stream = new MD5DigestCalculatingInputStream(partSource);
                    partStream = md5Stream;
                } catch (NoSuchAlgorithmException ex) {
                    partStream = partSource;
                    md5Stream = null;
                }
                UploadPartResponse uploadPartResponse;
                try {
                    long partSize = uploadPartRequest.g;
                    RestartableInputStream restartableStream;
                    if (partStream.markSupported()) {
                        restartableStream = new RestartableResettableInputStream(partStream);
                    } else {
                        // Without mark support, the buffer is the smaller of the configured
                        // 5242880 bytes and the part size, e.g. 1048576 for a full part.
                        int bufferSize = client.c.t;
                        if (partSize <= bufferSize) {
                            bufferSize = (int) partSize;
                        }
                        restartableStream = new RestartableNonResettableInputStream(partStream, bufferSize);
                    }
                    partRequest.e = restartableStream;
                    BosResponse bosResponse = (BosResponse) client.a(partRequest, BosResponse.class, uploadPartRequest.i);
                    // compare the locally computed MD5 with the ETag returned by the server
                    if (md5Stream != null) {
                        // A server value that cannot be converted, or a digest mismatch, aborts
                        // the whole upload with BceClientException; parts sent earlier stay on the
                        // server.
                        byte[] clientHash = md5Stream.a.digest();
                        byte[] serverHash;
                        try {
                            serverHash = ConvertUtils.a(bosResponse.getMetadata().k.toCharArray());
                        } catch (Exception ex) {
                            throw new BceClientException("Unable to verify integrity of data upload:" + ex.getMessage(), ex);
                        }
                        if (!Arrays.equals(clientHash, serverHash)) {
                            throw new BceClientException("Unable to verify integrity of data upload.  Client calculated content hash didn't match hash calculated by Baidu BOS.  You may need to delete the data stored in Baidu BOS.");
                        }
                    }
                    uploadPartResponse = new UploadPartResponse();
                    uploadPartResponse.b = bosResponse.getMetadata().k;
                    uploadPartResponse.a = uploadPartRequest.f;
                } catch (Throwable t) {
                    if (partStream != null) {
                        try {
                            partStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    throw t;
                }
                try {
                    partStream.close();
                } catch (Exception ignored) {
                }
                // The new part is appended after those already listed, so allParts stays in
                // ascending part-number order.
                PartETag partETag = new PartETag();
                partETag.a = uploadPartResponse.a;
                partETag.b = uploadPartResponse.b;
                allParts.add(partETag);
                inputStreamTmp.close();
                // The counter advances only after a part succeeds, so a throw leaves a clear point
                // from which a later run can resume.
                ++priPartNumber;
            }

            } finally {
                // The source stream is closed whether the parts succeed or one of them fails.
                inputStream.close();
            }
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.g = contentType;
            // The completion POST carries uploadId as a query parameter and a JSON body built from
            // allParts.
            CompleteMultipartUploadRequest request3 = new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId);
            new ObjectMetadata();
            InternalRequest completeRequest = client.b(request3, HttpMethodName.POST);
            completeRequest.b("uploadId", request3.e);
            BosClient.d(completeRequest, metadata);
            byte[] body;
            try {
                // UTF-8 is always supported by Java, so this catch exists only for the checked
                // exception.
                body = JsonUtils.b(allParts).getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new BceClientException("Fail to get UTF-8 bytes:" + ex.getMessage(), ex);
            }
            completeRequest.a("Content-Length", String.valueOf(body.length));
            // A Content-Type already set from the metadata is kept; otherwise the body is declared
            // as JSON.
            if (!completeRequest.b.containsKey("Content-Type")) {
                completeRequest.a("Content-Type", "application/json");
            }
            ByteArrayInputStream bodyStream = new ByteArrayInputStream(body);
            // Marking at the full length lets the resettable wrapper rewind the entire body.
            bodyStream.mark(body.length);
            completeRequest.e = new RestartableResettableInputStream(bodyStream);
            CompleteMultipartUploadResponse response = (CompleteMultipartUploadResponse) client.a(completeRequest,
                    CompleteMultipartUploadResponse.class, null);
            response.setBucketName(request3.c);
            response.setCrc32(response.getMetadata().l);
            // Success is posted only after the completion call returns without throwing.
            notifySuccess();
            UploadResult result = new UploadResult();
            response.getETag();
            return result;
        }

        public final void notifySuccess() {
            Message msg = new Message();
            msg.what = UPLOAD_SUCCESS;
            UploadInfo2 info = new UploadInfo2();
            if (objectKey.startsWith("/")) {
                objectKey = objectKey.substring(1);
            }
            if (TextUtils.isEmpty(customDomain)) {
                info.url = "https://" + bucketName + "." + endpoint + "/" + objectKey;
            } else {
                info.url = "https://" + customDomain + "/" + objectKey;
            }
            msg.obj = info;
            handler.sendMessage(msg);
        }

        /**
         * percent is a fraction from 0 to 1, not a percentage: 524288 of 1048576 gives 0.5. A
         * totalByte of 0 gives NaN or infinity from the float division.
         */
        public static void reportProgress(UploadTask task, long uploadBytes, long totalByte) {
            Message msg = new Message();
            msg.what = UPLOAD_PROCESS;
            UploadInfo2 info = task.outerInstance().new UploadInfo2();
            info.totalBytes = totalByte;
            info.uploadedBytes = uploadBytes;
            info.percent = ((float) uploadBytes) / (float) totalByte;
            msg.obj = info;
            task.outerInstance().handler.sendMessage(msg);
        }

        private BosUploadImpl outerInstance() {
            return BosUploadImpl.this;
        }
    }

    /**
     * Lazily holds the one single-thread executor that every upload and stop task of every
     * instance is submitted to.
     */
    public static final class ExecutorHolder2 {
        public static final ExecutorHolder2 instance = new ExecutorHolder2();
        public ExecutorService executor;
    }

    /** Reports the bytes sent by a single PUT as upload progress. */
    public static final class ProgressListener implements BosProgressCallback {
        private final UploadTask task;

        public ProgressListener(UploadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {
            UploadTask.reportProgress(task, currentSize, totalSize);
        }
    }

    /**
     * Reports progress while one part of a multipart upload is sent: the full 1048576-byte parts
     * already in parts plus the bytes of this part, out of the whole source size.
     */
    public static final class PartCallback implements BosProgressCallback {
        private final UploadTask task;
        private final ArrayList parts;

        public PartCallback(UploadTask task, ArrayList parts) {
            this.task = task;
            this.parts = parts;
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {
            BosUploadImpl outer = task.outerInstance();
            long size = outer.filePath != null && !outer.filePath.isEmpty() ? new File(outer.filePath).length() : outer.content.length;
            UploadTask.reportProgress(task, Math.min(size, (long) parts.size() * 1048576L + currentSize), size);
        }
    }

    public class StubTask implements Callable {
        @Override
        public final Object call() {
            throw null;
        }
    }

    /**
     * One payload type serves every event, and each event fills only its own fields. Failure uses
     * errorCode and errorMessage, success uses url, progress uses the byte counts and percent, and
     * init uses uploadId.
     */
    public class UploadInfo2 {
        public int errorCode;
        public String uploadId;
        public long uploadedBytes;
        public long totalBytes;
        public float percent;
        public String errorMessage;
        public String url;
    }

    /**
     * Must run before start. It resets uploadId to null and customDomain to an empty string, builds the
     * configuration, fetches a session token from provider for this bucket and key, and assembles
     * the BosClient field by field. provider must be non-null, and a null endPoint fails
     * CheckUtils.
     */
    public final void init(String bucketName, String objectKey, String filePath, byte[] content, String ak, String sk, String endPoint, BosUploader.TokenProvider provider) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadId = null;
        this.filePath = filePath;
        this.endpoint = endPoint;
        this.content = content;
        this.customDomain = "";

        BosClientConfiguration config = new BosClientConfiguration();
        {
            BceClientConfiguration clientConfiguration = config;
            config.a = BceClientConfiguration.o;
            config.b = RetryPolicy.a;
            config.c = Protocol.HTTP;
            config.d = -1;
            config.e = 5;
            config.f = 30 * 1000;
            config.g = 30 * 1000;
            config.h = null;
            config.i = BceClientConfiguration.p;
            config.j = BceClientConfiguration.q;
            clientConfiguration.k = BceClientConfiguration.s;
            clientConfiguration.l = null;
            clientConfiguration.m = Boolean.FALSE;
            clientConfiguration.n = 2048L;
            config.t = 5242880;

            config.h = "bj.bcebos.com";
            BS2Logger.log("init accessKey:" + ak);
            // The secret itself is never written to the log; only null or a mask is.
            BS2Logger.log("init accessKeySecret:" + (sk == null ? null : "****"));

            // The token provider is called synchronously on the caller's thread, once per
            // initClient.
            config.l = new DefaultBceSessionCredentials(ak, sk, provider.getToken(bucketName, objectKey));
            CheckUtils.c(endPoint, "endpoint should not be null.");
            config.h = endPoint;
            clientConfiguration.n = 1024L;
            Protocol protocol2 = Protocol.HTTPS;
            config.c = protocol2 == null ? BceClientConfiguration.r : protocol2;
        }

        BS2Logger.log("init uploadId:" + uploadId);
        BS2Logger.log("muploadFileName:" + objectKey);

        BosClient client = new BosClient();
        String BosClientClz = client.getClass().getName();
        String packageName = BosClient.class.getPackage().getName();
        String prefix = AbstractBceClient.class.getPackage().getName() + ".services.";

        // Checks that BosClient sits directly in a services subpackage and is named after it.
        // Example: prefix com.baidubce.services. and package com.baidubce.services.bos give
        // simpleName bos and the expected class com.baidubce.services.bos.BosClient.
        if (!packageName.startsWith(prefix)) {
            MultiListener.throwIllegalState("Unrecognized prefix for the client package : " +
                    packageName + ", '" + prefix + "'" + " expected");
            return;
        }
        String simpleName = packageName.substring(prefix.length());
        if (simpleName.indexOf('.') != -1) {
            MultiListener.throwIllegalState("The client class should be put in package like " + prefix + "XXX");
            return;
        }
        String _expect = packageName + '.' + Character.toUpperCase(simpleName.charAt(0)) + simpleName.substring(1) + "Client";

        if (!BosClientClz.equals(_expect)) {
            MultiListener.throwIllegalState("Invalid class name " + BosClientClz +
                    ", " + _expect + " expected");
            return;
        }

        BosClientConfiguration config1 = config;

        client.c = config1;
        String endpoint1 = config.h;
        if (endpoint1 != null && endpoint1.length() > 0 && endpoint1.indexOf("://") < 0) {
            endpoint1 = config1.c.toString().toLowerCase() + "://" + config1.h;
        }
        try {
            if (endpoint1 == null) {
                endpoint1 = config1.c + "://" + simpleName + "." +
                        config1.i + ".baidubce.com";
            }
            // An unparseable endpoint makes initClient throw IllegalArgumentException before the
            // client field is replaced.
            client.a = new URI(endpoint1);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid endpoint." + endpoint1, e);
        }
        // The HTTP client shares the same configuration object and signs every request with
        // BceV1Signer.
        client.b = new BceHttpClient(config1, new BceV1Signer());

        client.d = BosClient.e;

        // The new client is published only after every step above succeeded; an early return or
        // exception keeps the previous one.
        this.client = client;
    }

    /**
     * Message codes read by handler; uploadMultipart posts the literal values 100010 and 100001
     * for INIT and START.
     */
    private static final int UPLOAD_START = 100001;
    private static final int UPLOAD_SUCCESS = 100003;
    private static final int UPLOAD_PROCESS = 100002;
    private static final int UPLOAD_FAIL = 100004;
    private static final int UPLOAD_INIT = 100010;
}
