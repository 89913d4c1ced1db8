/*
 * Loads text for TextViews on one background thread and shows it on the UI thread, keeping results
 * in an in-memory map and, for URL tasks, in files under a cache directory. DisplayText shows
 * cached text at once when present; otherwise it shows the loading string and, when the
 * application reports internet, pushes a URL task. DisplayContent always shows the loading string
 * and pushes a file task. The first push starts the worker, which pops tasks newest-first, reads
 * or downloads the text, stores it under the task's tag and posts it to the view only if the
 * view's tag still matches. The map and the task stack are each guarded by synchronizing on
 * themselves.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class LocalTextLoader {
    /**
     * Keyed by tag: for URL tasks this is the URL or the caller's tag, and for file tasks the
     * absolute path. Every access synchronizes on the map because the worker thread writes it.
     */
    private HashMap<String, String> cache=new HashMap<String, String>();
    private File cacheDir;
    
    /**
     * String resource shown while a text is pending, and by TextDisplayer when it is given null
     * content.
     */
    final int loadingTextId;
    
    /**
     * The worker thread is created here but only started by the first queueText call. The cache
     * directory is the package's cache folder on external storage when it is mounted, else the
     * app's internal cache dir.
     */
    public LocalTextLoader(Context context){
        loadingTextId = R.string.dialog_loading;
        textsQueue=new TextQueue();
        textLoaderThread=new TextLoader();
        textLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        //Make the background thread low priority
        
        //Find the dir to save cached texts
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir=new File(ExternalStorageHandler.getSdRoot(),File.separator+"Android"+File.separator+"data"+File.separator+context.getApplicationInfo().packageName+File.separator+"cache"+File.separator);
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    /**
     * Only the first varargs element is used, and only if it is non-blank. For example,
     * DisplayText(u, a, v) and DisplayText(u, a, v, " ") both key by u, while DisplayText(u, a, v,
     * "k") keys by "k". The view's tag must equal that key, because the worker displays the text
     * only on a match.
     */
    public void DisplayText(String url, Activity activity, TextView textView,String ... tag){
        // 當有指定korecStrTag時，使用tag作為korecStr的cache key
        String korecStrTag=url;
        if(tag!=null && tag.length>0 && tag[0]!=null && tag[0].trim().length()>0){
            korecStrTag=tag[0];
        }
        
        String text;
        synchronized(cache){
            text=cache.get(korecStrTag);
        }
        if(text!=null){
            textView.setText(text);
        }else {
            // Without internet nothing is queued, so the view keeps the loading string until
            // DisplayText is called again.
            if(ASUSWebstorage.haveInternet()){
                queueText(url, activity, textView,korecStrTag);
                
            }
            textView.setText(loadingTextId);
        }
    }
    
    /**
     * No in-memory lookup is made here, so the file is reread on each call. The view's tag must
     * equal the file's absolute path for the result to appear.
     */
    public void DisplayContent(File f, Activity activity, TextView textView) {
            queueText(f, activity, textView);
            textView.setText(loadingTextId);
    }
    
    private void queueText(String url, Activity activity, TextView textView,String tag){
        //This TextView might have been used for other texts, so we clear
        //the queue of old tasks before starting.
        textsQueue.Clean(textView);
        TextToLoad p=new TextToLoad(url, textView,tag);
        synchronized(textsQueue.textsToLoad){
            textsQueue.textsToLoad.push(p);
            // notifyAll wakes the worker if it is waiting on the empty stack, and it must be
            // called while holding the stack's monitor.
            textsQueue.textsToLoad.notifyAll();
        }
        
        //start thread if it's not started yet
        if(textLoaderThread.getState()==Thread.State.NEW)
            textLoaderThread.start();
    }
    
    private void queueText(File f, Activity activity,TextView textView){
        textsQueue.Clean(textView);
        TextToLoad p=new TextToLoad(f, textView);
        
        synchronized(textsQueue.textsToLoad){
            textsQueue.textsToLoad.push(p);
            textsQueue.textsToLoad.notifyAll();
        }
        
        //start thread if it's not started yet
        if(textLoaderThread.getState()==Thread.State.NEW)
            textLoaderThread.start();
    }

    /**
     * Tries the file named by url.hashCode() first (for example, a hash of -12345 gives file
     * "-12345" in cacheDir). If that fails, it downloads with the application's shared HTTP
     * client, writes the body to that file and decodes it back. Returns null on a non-200 status,
     * on an exception or on OutOfMemoryError.
     */
    private String getContent(String url){
        //Cached texts are identified by the url's hashcode
        String filename=String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        String text = null;
        
        //from SD cache
        try{
            // decodeFile returns null when the file is absent, because opening it throws an
            // IOException that it catches.
            text = decodeFile(f);
            if(text!=null)
                return text;
        }catch (OutOfMemoryError e){
            System.gc();
            return null;
        }
        //from web
        final HttpClient client = ((ASUSWebstorage)ASUSWebstorage.applicationContext).getAndroidHttpClient();
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                return null;
            }
            
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = null;
                try {
                    is = entity.getContent(); 
                    java.io.OutputStream os = new FileOutputStream(f);
                    // a read error must reach the catch below (Utils.CopyStream swallows it)
                    byte[] buf=new byte[1024];
                    for(int n;(n=is.read(buf))!=-1;)
                        os.write(buf,0,n);
                    os.close();
                    text = decodeFile(f);
                }catch(OutOfMemoryError e){
                    System.gc();
                    return null;
                }catch (Exception e) {
                        text = null;
                        // The partial file is deleted so a later call does not read it as a cached
                        // hit.
                        f.delete();
                        
                } finally {
                    // An IOException from close or consumeContent skips the return below and
                    // reaches the outer catch, so null is returned even if text was read.
                    if (is != null) {
                        is.close();
                    }
                    entity.consumeContent();
                }
                return text;
            }
        } catch (IOException e) {
            // abort releases the request's connection so the shared client is not left holding it.
            getRequest.abort();
            
        } catch (IllegalStateException e) {
            getRequest.abort();
            
        } catch (Exception e) {
            getRequest.abort();
            
        }
        return null;

    }

    // reads the content of a local file
    private String getContent(File file){
        String text = null;
        try {
            text = decodeFile(file);

        } catch (OutOfMemoryError e) {
        } catch (Exception e){
        }
        return text;
    }

    private String decodeFile(File f){
        try {
            ByteArrayOutputStream baos = null;
            URL url = new URL("file://"+f.getAbsolutePath());
            InputStream inputStream = url.openStream();
            baos = new ByteArrayOutputStream();
            try {
                int b = inputStream.read();
                while(b != -1){
                    baos.write(b);
                    b = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return  baos.toString();
        } catch (MalformedURLException e) {
             
        } catch (IOException e) {
        }
        return null;
        
    }
    //Task for the queue
    private class TextToLoad{
        public String url;
        public TextView textView;
        public File lf;
        public String tag;//use to display your text properly
        
        public TextToLoad(String u, TextView m,String tag){
            url=u; 
            textView=m;
            if(tag!=null && tag.trim().length()>0){
                this.tag=tag;
            }else{
                this.tag=url;
            }
        }
        
        public TextToLoad(File lf2, TextView text) {
            lf = lf2;
            textView = text;
            tag = lf.getAbsolutePath();
        }
    }
    
    TextQueue textsQueue;
    TextLoader textLoaderThread;
    
    class TextQueue{
        /**
         * A Stack, so the most recently queued view is served first.
         */
        private Stack<TextToLoad> textsToLoad=new Stack<TextToLoad>();
        
        //removes all instances of this TextView
        public void Clean(TextView iv){
            synchronized(textsToLoad){
                // The index advances only when nothing is removed, because remove shifts later
                // elements down. For example, views [A, B, A] cleaned of A remove index 0, keep B
                // at 0, then remove the A now at 1, leaving [B].
                for(int j=0 ; j<textsToLoad.size();){
                    if(textsToLoad.get(j).textView==iv)
                        textsToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }
    }
    
    class TextLoader extends Thread {
        public void run() {
            try {
                while(true){
                    //thread waits until there are texts in the
                    //queue to be retrieved
                    synchronized(textsQueue.textsToLoad){
                        // The size check runs inside the lock, so a push cannot slip in between
                        // the check and wait(); the pop below checks the size again under the lock.
                        if(textsQueue.textsToLoad.size()==0){
                            textsQueue.textsToLoad.wait();
                        }
                    }
                    
                    //when we have texts to be loaded
                    if(textsQueue.textsToLoad.size()!=0){
                        TextToLoad ttl;
                        synchronized(textsQueue.textsToLoad){
                            // The stack is checked again under the lock because Clean may have
                            // emptied it after the unlocked size check above.
                            if(textsQueue.textsToLoad.isEmpty())
                                continue;
                            ttl=textsQueue.textsToLoad.pop();
                        }
                        
                        String text;
                        // A file task whose file no longer exists yields null text from the file
                        // path; only url tasks go to the url path.
                        if(ttl.lf == null){
                            text = getContent(ttl.url);
                        }
                        else{
                            text = getContent(ttl.lf);
                        }
                        // Null text is neither cached nor shown, so the view stays on the loading
                        // string.
                        if(text != null){
                            synchronized(cache){
                                cache.put(ttl.tag, text);
                            }
                            // The tag check drops results for views reused for other content. A
                            // URL task shows only if the view's tag equals its tag; a file task
                            // shows only if the file still exists and the tag equals its path. The
                            // view's tag must be null or a String, since it is cast.
                            Object tag=ttl.textView.getTag();
                            //用 url and korecStr相互確認
                            if(tag!=null && ((ttl.lf == null && ttl.url!=null && ((String)tag).equals(ttl.tag)) ||
                                    (ttl.lf != null && ttl.lf.exists() && ((String)tag).equals(ttl.lf.getAbsolutePath())))){
                                TextDisplayer td=new TextDisplayer(text, ttl.textView);
                                // The view's context must be an Activity, and the text is set via
                                // runOnUiThread because views may only be changed on the UI
                                // thread.
                                Activity a=(Activity)ttl.textView.getContext();
                                a.runOnUiThread(td);
                            }
                        }
                    }
                    // stopThread's interrupt ends the loop either here, through the
                    // checked-and-cleared flag, or as an InterruptedException thrown from wait.
                    if(Thread.interrupted()){
                        break;
                    }
                }
            } catch (InterruptedException e) {}
        }
    }
    
    //Used to display text in the UI thread
    class TextDisplayer implements Runnable{
        String content;
        TextView textView;
        public TextDisplayer(String c, TextView i){content=c;textView=i;}
        /**
         * Runs on the UI thread; null content restores the loading string.
         */
        public void run(){
            if(content != null){
                textView.setText(content);
            }
            else{
                textView.setText(loadingTextId);
            }
        }
    }
    
    public void stopThread(){
        textLoaderThread.interrupt();
    }
    
    /**
     * Empties the map and deletes every file in cacheDir, not only the ones this loader wrote.
     */
    public void clearCache() {
        synchronized(cache){
            cache.clear();
        }
        File[] files=cacheDir.listFiles();
        for(File f:files)
            f.delete();
    }
    
}
