/*
 * Runs an Android bound service that loads data-provider classes from plugin directories and
 * streams their samples to remote clients in numbered collection sessions. A session is created
 * through the binder stub. It gets its own provider controllers, a client list and a fixed-rate
 * SampleTask on a shared scheduler. Each tick collects under the session lock and calls every
 * client. A session ends when its duration passes, when no client is left, or on endSession, and
 * clients then get a final finish call. Broadcast intents named at start can swap a session's
 * profile, and snapshots reuse the same setup for a single collection with no clients or
 * scheduling.
 */
package com.intel.mpm.collectionService.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.intel.mpm.collectionService.CollectionListener;
import com.intel.mpm.collectionService.IMPMClient;
import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.collectionService.binder.MPMServiceStub;
import com.intel.mpm.dataProvider.AsyncBufferInterface;
import com.intel.mpm.dataProvider.IDataProvider;
import com.intel.mpm.dataProvider.IDataProviderCtrl;
import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.util.ClassScanner;
import com.intel.util.ErrorLogger;
import com.intel.util.FileUtils2;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MPMService extends Service {
    
    /**
     * Swaps a running session's profile when one of the intent actions registered in createSession
     * arrives, then restarts its sampling task.
     */
    final class ProfileReceiver extends BroadcastReceiver {
        CollectionSession  session = null;
        ProfileReceiver(CollectionSession session)
        {
            this.session = session;
        }
        
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Reschedule collection task
            synchronized (session)
            {
                // Actions not in the session's map give null and are ignored, so the current task
                // keeps running untouched.
                IProfile profile = session.profilesByAction.get(intent.getAction());
                if (profile != null)
                {
                    // Stop current collection task
                    session.task.cancel(true);
                    // The old task is cancelled with interruption before the new settings are
                    // applied, and all of it happens under the session lock, which SampleTask's
                    // broadcastData also takes, so no tick sees half-applied settings.
                    applyProfile(session, profile);
                    // Restarts at once with period intervalMs + 100, unlike the plain intervalMs
                    // used in createSession; for example, a 2000 ms profile interval gives a 2100
                    // ms period here.
                    session.task = scheduler.scheduleAtFixedRate(new SampleTask(session), 0, session.intervalMs+100, TimeUnit.MILLISECONDS);
                }
            }
        } 
    };

    /**
     * Pushes one buffer to every client at once, outside the scheduled ticks; the controller
     * creates these objects through BufferFactory.
     */
    class AsyncBufferedData extends IAsyncBufferedData {
        CollectionSession  session = null;
        AsyncBufferedData(CollectionSession session)
        {
            this.session = session;
        }
        @Override
        public void sendBuffer(String name)
        {
            // m_name is inherited from IAsyncBufferedData and is set before this object is sent,
            // so clients see the buffer under the given name.
            m_name = name;
            List<IMetricData> resultData = new ArrayList<IMetricData>();
            List<IInfoData> resultInfoData = new ArrayList<IInfoData>();
            List<IMetricData> resultMetricData = new ArrayList<IMetricData>();
            List<IInfoData> associatedInfoData = new ArrayList<IInfoData>();
            List<IBufferedData> resultBufferedData = new ArrayList<IBufferedData>();
            long currentTimeMillis = System.currentTimeMillis();
            
            // Holding the session lock keeps this push from interleaving with a tick, a profile
            // swap or client changes on the same session.
            synchronized (session) {
                // Collect data
                resultBufferedData.add(this);
                
                // Broadcast data
                int i = session.clients.beginBroadcast();
                // RemoteCallbackList snapshots its clients in beginBroadcast; indexes run from
                // count - 1 down to 0, and a client whose call throws is unregistered so later
                // pushes skip it.
                while (i > 0)
                {
                    i--;
                    try
                    {
                        // Only resultBufferedData carries content; the other four lists are sent
                        // empty so the call matches receiveData's full signature.
                        IMPMClient client = session.clients.getBroadcastItem(i);
                        client.receiveData(currentTimeMillis, resultData, resultInfoData, resultBufferedData,
                        									resultMetricData, associatedInfoData);
                    } catch (Exception e) {
                        // Client crashed
                        ErrorLogger.logException("MPMService", e);
                        // Unregister client
                        session.clients.unregister(session.clients.getBroadcastItem(i));
                    }
                    
                }
                // finishBroadcast must follow every beginBroadcast, or the next beginBroadcast on
                // this list throws IllegalStateException.
                session.clients.finishBroadcast();
            }
        }
        @Override
        public void sendEvents()
        {
            // Events go out through the same path as any buffer, under the name "events".
            sendBuffer("events");
        }
    }
    
    /**
     * Handed to the session's data controller so async buffers it creates push straight to that
     * session's clients.
     */
    final class BufferFactory implements AsyncBufferInterface {
        CollectionSession session = null;
        BufferFactory(CollectionSession session)
        {
            this.session = session;
        }
        @Override
        public final IAsyncBufferedData createAsyncBuffer()
        {
            return new AsyncBufferedData(session);
        }
    }
    
    /**
     * Holds all per-session state: its two provider controllers, the name-to-data map, registered
     * clients, async buffers, the optional profile receiver and the scheduled sampling task. Code
     * that reads or writes it while sampling runs synchronizes on the session object.
     */
    final class CollectionSession {
        /**
         * Intent action to profile, filled only when the action and profile lists from
         * startSession have the same length.
         */
        HashMap<String, IProfile>          profilesByAction   = new HashMap<String, IProfile>();
        String                             name               = "";
        int                                id                 = 0;
        /**
         * Milliseconds the session may run; Long.MAX_VALUE, also used when the profile gives 0,
         * means it never ends on time.
         */
        long                               duration           = Long.MAX_VALUE;
        /**
         * Sampling period set by applyProfile; a profile interval of 0 becomes 1000.
         */
        long                               intervalMs         = 1000;
        long                               startTime          = 0;
        /**
         * Every possible data item and its associated items keyed by name; a later item with the
         * same name replaces the earlier one.
         */
        HashMap<String, IData>             dataByName         = new HashMap<String, IData>();
        RemoteCallbackList<IMPMClient>     clients            = new RemoteCallbackList<IMPMClient>();
        ProfileReceiver                    receiver           = null;
        List<IBufferedData>                buffers            = new ArrayList<IBufferedData>();
        BufferFactory                      bufferFactory      = new BufferFactory(this);
        /**
         * Categories requested through setCategories; null means none are pending, and
         * collectSession sets it back to null after one use.
         */
        String[]                           categories         = null;
        IDataProviderCtrl                  dataController     = new DataProviderCtrlImpl();
        /**
         * Gathers the one-shot category data in collectSession; it is initialized with the
         * snapshot factories rather than the data factories.
         */
        IDataProviderCtrl                  secondaryController= new DataProviderCtrlImpl();
        ScheduledFuture<?>                 task               = null;
    }

    /**
     * Scheduled tick for one session: ends the session once its duration is past or no client is
     * left, and otherwise collects and broadcasts.
     */
    final class SampleTask implements Runnable
    {
        CollectionSession session = null;
        
        SampleTask(CollectionSession session)
        {
            this.session = session;
        }
        
        @Override
        public final void run()
        {
            long currentTimeMillis = System.currentTimeMillis();
            // With startTime 1000 and duration 5000, a tick at 6001 gives 5001 > 5000 and ends the
            // session; a tick at exactly 6000 does not.
            boolean sessionOver = (currentTimeMillis - session.startTime > session.duration);
            if (sessionOver) {
                stopSession(session);
            } else {
                // broadcastData returns false when the session had no registered clients at the
                // start of this tick.
                if (!broadcastData(currentTimeMillis, session)) {
                    stopSession(session);
                }
            }
        }
    }
    
    final static FileUtils2                                     logger                = new FileUtils2("mpm");
    /**
     * Static, so it outlives service instances; one DexClassLoader per plugin file path, which
     * stops the same file being loaded twice.
     */
    static HashMap<String, DexClassLoader>                      loaderByPath          = new HashMap<String, DexClassLoader>();
    static HashMap<DexClassLoader, List<String>>                classNamesByLoader    = new HashMap<DexClassLoader, List<String>>();
    /**
     * Plugin directory to the class-name suffixes to accept; an empty list is given the "rovider"
     * suffix the first time loadProviders scans it.
     */
    static HashMap<String, List<String>>                        pluginDirs            = new HashMap<String, List<String>>();
    /**
     * Passed to every data controller's init; the static add methods at the end of the class fill
     * both factory lists.
     */
    static ArrayList<CollectionListener>                        dataFactories         = new ArrayList<CollectionListener>();
    static ArrayList<CollectionListener>                        snapshotFactories     = new ArrayList<CollectionListener>();
    /**
     * Created in onCreate with four threads that all sessions' SampleTasks share; shut down in
     * onDestroy.
     */
    ScheduledThreadPoolExecutor                                 scheduler             = null;
    
    /**
     * False until refreshSnapshot has built the catalogue; addPluginDirectory sets it back to
     * false so the next query rebuilds it.
     */
    AtomicBoolean                                               initialized           = new AtomicBoolean(false);
    /**
     * Copies of the possible data and of their associated items, built by refreshSnapshot and
     * handed out as fresh copies by the stub.
     */
    ArrayList<IData>                                            dataSnapshot          = new ArrayList<IData>();
    ArrayList<IData>                                            associatedDataSnapshot = new ArrayList<IData>();
    ArrayList<IMetricData>                                      metricSnapshot        = new ArrayList<IMetricData>();
    ArrayList<IInfoData>                                        infoSnapshot          = new ArrayList<IInfoData>();
    ArrayList<IDataProvider>                                    providers             = new ArrayList<IDataProvider>();
    IDataProviderCtrl                                           dataController        = new DataProviderCtrlImpl();
    IDataProviderCtrl                                           snapshotController    = new DataProviderCtrlImpl();
    /**
     * Live sessions by id; adds, lookups and removals here are done while holding the service
     * object's lock, through self or this.
     */
    HashMap<Integer, CollectionSession>                         sessions              = new HashMap<Integer, CollectionSession>();
    /**
     * Incremented before use, so session ids start at 1 and -1 stays free to signal a failed
     * start.
     */
    AtomicInteger                                               sessionCounter        = new AtomicInteger(0);
    /**
     * Lets the anonymous binder stub name the service object for locking and field access.
     */
    MPMService                                                  self                  = this;
    /**
     * Binder interface returned from onBind; each call either reads the lazily built catalogue or
     * forwards to a service method.
     */
    private final MPMServiceStub                           binder                = new MPMServiceStub() {
        // Builds the catalogue once per initialized flag: it inits the service-level controllers,
        // registers the loaded plugin providers, then copies every possible data item and its
        // associated items. Callers hold the dataController lock.
        private void refreshSnapshot() {
            if (!initialized.get())
            {
                Context context = getApplicationContext();
                ((DataProviderCtrlImpl)dataController).init(getApplicationContext(), dataFactories);
                ((DataProviderCtrlImpl)snapshotController).init(getApplicationContext(), snapshotFactories);
                 
                // Load providers from the plugin directories
                List<? extends IDataProvider> candidateProviders = loadProviders(context);
                // Each call to loadProviders returns new provider instances, so the catalogue
                // reflects every plugin file loaded so far.
                for (IDataProvider candidate: candidateProviders)
                {
                    dataController.register(candidate);
                }

                // Clearing first keeps a rebuild after addPluginDirectory from stacking old and
                // new entries.
                dataSnapshot.clear();
                metricSnapshot.clear();
                infoSnapshot.clear();
                associatedDataSnapshot.clear();
                IData candidate;
                Iterator<IData> candidates = dataController.getPossibleData();
                // A null iterator from the controller leaves the snapshot empty instead of
                // throwing.
                while (candidates != null && candidates.hasNext())
                {
                    candidate = candidates.next();
                    IData data = IData.newInstance(candidate); 
                    dataSnapshot.add(data);
                    Iterator<IData> associated = candidate.getAssociatedData();
                    while (associated.hasNext())
                    {
                        IData d = associated.next();
                        IData result;
                        if (d instanceof IMetricData) {
                            result = IMetricData.newInstance((IMetricData) d);
                            metricSnapshot.add((IMetricData) result);
                        } else if (d instanceof IInfoData) {
                            result = IInfoData.newInstance((IInfoData) d);
                            infoSnapshot.add((IInfoData) result);
                        }
                        // Every non-null associated item is also copied into the generic list, so
                        // a metric or info item shows up in two lists.
                        if (null != d) {
                            IData genericSnapshot = IData.newInstance(d);
                            associatedDataSnapshot.add(genericSnapshot);
                        }
                    }
                }
                
                // Set only after the lists are complete, so a failed rebuild is attempted again on
                // the next query.
                initialized.set(true);
            }
        }
        
        @Override
        public final int getVersionMajor()
        {
            // Converts the constant with Integer.valueOf and unboxes it into the int result.
            return Integer.valueOf(ServiceConstants.VERSION_MAJOR);
        }
        
        @Override
        public final int getVersionMinor()
        {
            return Integer.valueOf(ServiceConstants.VERSION_MINOR);
        }
        
        @Override
        public final boolean getPossibleData(List<IData> data)
        throws android.os.RemoteException
        {
            // Locking on the controller serializes catalogue rebuilds with the reads that follow
            // them.
            synchronized (self.dataController) {
                refreshSnapshot();
                IData result;
                for (IData candidate: self.dataSnapshot)
                {
                    // Callers get copies, so they cannot change the cached snapshot; the result is
                    // always true.
                    result = IData.newInstance(candidate);
                    data.add(result);
                }
            }

            return true;
        }

        @Override
        public final boolean getAssociatedData(List<IData> data,
        		List<IMetricData> metrics,
        		List<IInfoData> info)
        throws android.os.RemoteException
        {
            // Fills all three output lists from the same snapshot under one lock, so they stay
            // consistent with one another.
            synchronized (self.dataController) {
                refreshSnapshot();
                for (IData candidate: self.associatedDataSnapshot)
                {
                    IData result= IData.newInstance(candidate);
                    data.add(result);
                }

                for (IMetricData metric: self.metricSnapshot)
                {
                    IMetricData result = IMetricData.newInstance(metric);
                    metrics.add(result);
                }

                for (IInfoData candidateInfo: self.infoSnapshot)
                {
                    IInfoData result = IInfoData.newInstance(candidateInfo);
                    info.add(result);
                }
            }
            return true;
        }
        
        @Override
        public final boolean addClient(IMPMClient client, int sessionId)
        throws android.os.RemoteException
        {
            return registerClient(client, sessionId);
        }
        
        @Override
        public final boolean removeClient(IMPMClient client, int sessionId)
        throws android.os.RemoteException
        {
            return unregisterClient(client, sessionId);
        }
        
        @Override
        public final long getStartTime(int sessionId)
        throws android.os.RemoteException
        {
            return getSessionStartTime(sessionId);
        }
        
        @Override
        public final int startSession(IMPMClient client, String name, IProfile profile,
	        	List<String> categories,
	            List<IProfile> profiles,
	            List<IData> dataRequested,
		        List<IMetricData> metricsRequested,
		        List<IInfoData> infoRequested,
	            List<String> outputFiles)
        throws android.os.RemoteException
        {
            ArrayList<IMPMClient> clients = new ArrayList<IMPMClient>();
            clients.add(client);
            // Wraps a single client in a list so both start paths share startClientSession.
            return startClientSession(clients, name, profile, categories, profiles, dataRequested, metricsRequested, infoRequested, outputFiles);
        }
        
        @Override
        public final int startSessionForClients(List<IBinder> list, String name, IProfile profile,
	        	List<String> categories,
	            List<IProfile> profiles,
	            List<IData> dataRequested,
		        List<IMetricData> metricsRequested,
		        List<IInfoData> infoRequested,
	            List<String> outputFiles)
        throws android.os.RemoteException
        {
            ArrayList<IMPMClient> clients = new ArrayList<IMPMClient>();
            for (IBinder binder: list)
            {
                // Turns each raw binder into a client proxy; the whole list is registered on the
                // new session.
                IMPMClient client = IMPMClient.Stub.asInterface(binder);
                clients.add(client);
            }
            return startClientSession(clients, name, profile, categories, profiles, dataRequested, metricsRequested, infoRequested, outputFiles);
        }
        
        @Override
        public final boolean endSession(int sessionId)
        throws android.os.RemoteException
        {
            boolean success = false;
            // An unknown or already ended id gives false; a known id is stopped and its clients
            // get a final finish call.
            CollectionSession session = self.sessions.get(sessionId);
            if (session != null)
            {
                stopSession(session);
                success = true;
            }
            
            return success;
        }
        
        @Override
        public final boolean requestCategories(int sessionId,
        		List<String> categories)
        throws android.os.RemoteException
        {
            // Records the categories for one-shot collection on the next tick of that session.
            return setCategories(sessionId, categories);
        }
        
        @Override
        public final boolean snapshot(IProfile profile,
                               List<IMetricData> metrics,
                               List<IInfoData> info,
                               List<IBufferedData> buffers,
                               List<String> outputFiles)
        throws android.os.RemoteException
        {
            // Runs a one-time collection into the caller's lists without creating a live session.
            boolean success = takeSnapshot(profile, metrics, info, buffers);
            return success;
        }
        
        @Override
        public final boolean addPluginDirectory(String path, List<String> exts)
        {
            // Anything that is not an existing directory is rejected and leaves the plugin list
            // and catalogue untouched.
            if ((new File(path)).isDirectory())
            {
                if (exts != null)
                {
                    pluginDirs.put(path, exts);
                } else
                {
                    // A null suffix list is stored as an empty one, which loadProviders later
                    // fills with its default suffix.
                    pluginDirs.put(path, new ArrayList<String>());
                }
                // Forces the next catalogue query to reload providers, including those from this
                // directory.
                initialized.set(false);
                return true;
            } else
            {
                return false;
            }
        }
    };
    
    /**
     * Copies the profile's interval and, for each requested data item found by name and enabled in
     * the session, its sample rate, options and parameters onto the session's own item. Names with
     * no match, or matching disabled items, are skipped.
     */
    static void applyProfile(CollectionSession session, IProfile profile)
    {
        long interval = profile.getLoggingInterval();
        // A profile interval of 0 is treated as one second.
        session.intervalMs = (interval == 0) ? 1000 : interval;
        List<IData> data = profile.getDataList();
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                IData d = data.get(i);
                IData target = session.dataByName.get(d.getName());
                // Only items already in dataByName can be tuned; a profile naming an unknown item
                // has no effect on it.
                if (target != null && target.isEnabled())
                {
                    // Sample 100 ms ahead of the requested rate
                    target.setSampleRate(data.get(i).getSampleRate()-100L);
                    target.setOptions(data.get(i).getOptions());
                    HashMap<String, String> params = data.get(i).getParameters();
                    // Parameters are added key by key onto the target's existing ones, so keys the
                    // profile does not name keep their values.
                    for (String key: params.keySet())
                    {
                        target.addParameter(key, params.get(key));
                    }
                }
            }
        }
    }
    
    /**
     * Runs one tick: collects the session's samples, then sends them to each client with
     * receiveData. It returns whether the session had any clients when the broadcast began.
     */
    private static boolean broadcastData(long currentTimeMillis, CollectionSession session)
    {
        List<IMetricData> resultData = new ArrayList<IMetricData>();
        List<IInfoData> resultInfoData = new ArrayList<IInfoData>();
        List<IMetricData> resultMetricData = new ArrayList<IMetricData>();
        List<IInfoData> associatedInfoData = new ArrayList<IInfoData>();
        List<IBufferedData> resultBufferedData = new ArrayList<IBufferedData>();
        boolean hasClients;
        // The session lock keeps collection and the client calls atomic with respect to profile
        // swaps, async pushes and client changes.
        synchronized (session) {
            // Collect data
            collectSession(session, currentTimeMillis, resultData, resultInfoData, resultMetricData, associatedInfoData, resultBufferedData);
            // Broadcast data
            int i = session.clients.beginBroadcast();
            // A session without clients must die
            hasClients = i > 0;
            // The count is read before any call, so a tick in which every client crashes still
            // returns true; those clients are unregistered, the next tick counts 0, and SampleTask
            // then ends the session.
            while (i > 0)
            {
                i--;
                try
                {
                    IMPMClient client = session.clients.getBroadcastItem(i);
                    client.receiveData(currentTimeMillis, resultData, resultInfoData, resultBufferedData,
                    									resultMetricData, associatedInfoData);
                } catch (Exception e) {
                    // Client crashed
                    ErrorLogger.logException("MPMService", e);
                    // Unregister client
                    session.clients.unregister(session.clients.getBroadcastItem(i));
                }
                
            }
            session.clients.finishBroadcast();
        }
        return hasClients;
    }
    
    /**
     * Sets up and starts a new session. It registers clients, builds the controllers and name map
     * from freshly loaded providers, enables the profile's requested data and may subscribe to
     * profile-switch actions. It then starts collection, reports the active data and output files,
     * and schedules sampling. Returns the new id, or -1 when the profile requests no data.
     */
    private int createSession(List<IMPMClient> clients, String name, IProfile profile, List<String> actions, List<IProfile> profiles, List<IData> data, List<IMetricData> metrics, List<IInfoData> info, List<String> files)
    {
        // Session objects
        CollectionSession session = new CollectionSession();
        // Clients
        for (IMPMClient client: clients)
        {
            session.clients.register(client);
        }
        session.name = name;
        // addAndGet gives 1 for the first session, 2 for the next, and so on.
        session.id = sessionCounter.addAndGet(1);
        session.duration = profile.getDuration();
        // A profile duration of 0 means the session runs until it is ended or loses its clients.
        if (session.duration == 0)
            session.duration = Long.MAX_VALUE;
        ((DataProviderCtrlImpl)session.dataController).init(getApplicationContext(), dataFactories);
        ((DataProviderCtrlImpl)session.secondaryController).init(getApplicationContext(), snapshotFactories);
        // On-the fly provider loading
        List<? extends IDataProvider> candidateProviders = loadProviders(this);
        for (IDataProvider candidate: candidateProviders)
        {
            session.dataController.register(candidate);
        }

        // Set up asynchronous data retrieval
        session.buffers.add(new IBufferedData("events"));
        // Both named buffers are handed to the controller before providers are queried, so the
        // controller already has them when data is listed.
        session.buffers.add(new IBufferedData("files"));
        session.dataController.setBuffers(session.buffers);
        session.dataController.setAsyncBufferInterface(session.bufferFactory);
        
        IData candidate;
        Iterator<IData> candidates = session.dataController.getPossibleData();
        // Associated items are added to the same name map, so a profile can enable or tune them by
        // name.
        while (candidates.hasNext())
        {
           candidate = candidates.next();
           session.dataByName.put(candidate.getName(), candidate);
           Iterator<IData> associated = candidate.getAssociatedData();
           while (associated != null && associated.hasNext())
           {
               IData d = associated.next();
               session.dataByName.put(d.getName(), d);
           }
        }

        
        // Enable what is requested by default
        boolean success = enableRequestedData(session, profile);
        // Apply sampling settings from the profile
        applyProfile(session, profile);
        
        // Failure is decided by enableRequestedData, which only fails for a null or empty data
        // list; such a session is never stored, scheduled or subscribed.
        if (!success)
        {
            return -1;
        }
        
        // Subscribe to action list
        if (actions.size() == profiles.size())
        {
            // With one action per profile, action i selects profile i; for example actions A and B
            // with profiles p1 and p2 map A to p1 and B to p2.
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.size(); i++)
            {
                String action = actions.get(i);
                session.profilesByAction.put(action, profiles.get(i));
                filter.addAction(action);
            }
            // The receiver is kept on the session so stopSession can unregister it.
            session.receiver = new ProfileReceiver(session);
            registerReceiver(session.receiver, filter);
        }
        
        // Start session
        session.startTime = System.currentTimeMillis();
        // A failed start is only logged; the session still goes ahead.
        if (!session.dataController.start(getApplicationContext(), session.startTime))
            ErrorLogger.logError("MPMService", "Error starting collection");
        // The secondary controller shares the same start time as the main one.
        session.secondaryController.start(getApplicationContext(), session.startTime);
        
        IData d;
        // Get metric data to return
        Iterator<IData> requestedData = session.dataController.getData();
        // The caller's data list gets a copy of every active item, and each copy is also added to
        // the metric or info list matching its type.
        while (requestedData.hasNext())
        {
            d = requestedData.next();
            data.add(IData.newInstance(d));
            if (d instanceof IMetricData)
            {
                metrics.add(IMetricData.newInstance((IMetricData) d));
            } else if (d instanceof IInfoData)
            {
                info.add(IInfoData.newInstance((IInfoData) d));
            }
        }
        // Output file names reported by the controller are appended to the caller's files list.
        List<String> outputFiles = session.dataController.getOutputFiles();
        for (String file: outputFiles)
        {
            files.add(file);
        }
        
        // The first tick runs with no delay, then one every intervalMs.
        session.task = scheduler.scheduleAtFixedRate(new SampleTask(session), 0, session.intervalMs, TimeUnit.MILLISECONDS);

        // Stored under the service lock so lookups by id see it.
        synchronized (self)
        {
            sessions.put(session.id, session);
        }
        return session.id;
    }
    
    /**
     * Adds to the controller each requested item that is found by name and enabled. The result is
     * true as soon as the profile lists one or more items, even when none of them match; a null or
     * empty list gives false.
     */
    private static boolean enableRequestedData(CollectionSession session, IProfile profile)
    {
        List<IData> candidateData = profile.getDataList();
        boolean success = false;
        if (candidateData != null)
        {
            for (int i = 0; i < candidateData.size(); i++)
            {
                IData d = candidateData.get(i);
                IData target = session.dataByName.get(d.getName());
                if (target != null && target.isEnabled())
                {
                    session.dataController.addData(target);
                }
                // Set for every listed item whether or not it matched, so a single unmatched name
                // still counts as success.
                success = true;
            }
        }
        return success;
        
    }
    
    // Loads data providers from the registered plugin directories
    private static ArrayList<IDataProvider> loadProviders(Context context)
   {
        // First scans every plugin directory and makes a loader for each class file path not seen
        // before, recording the class names that end in one of that directory's suffixes. Then it
        // instantiates and initializes those classes for every loader recorded so far. An error in
        // the scan phase returns an empty list.
        ArrayList<IDataProvider> result = new ArrayList<IDataProvider>();
        String codeDir;
        try {
            // Optimized dex output for the loaders goes to this temporary path.
            codeDir = logger.getTempPath("tmp");
            // Scan paths
            for (String path : pluginDirs.keySet())
            {
                ClassScanner scanner = new ClassScanner();
                // Matches classes by the "rovider" string and returns entries that pair a file
                // path with the class names in it.
                List<ClassScanner.Entry> classMap = scanner.scan("rovider", path);
                for (ClassScanner.Entry entry : classMap)
                {
                    // Avoid double loading
                    String classPath = entry.path;
                    // A path already loaded is skipped here, yet its classes are still
                    // instantiated again in the import loop below.
                    if (!loaderByPath.containsKey(classPath))
                    {
                        DexClassLoader loader = new DexClassLoader(classPath, codeDir,
                                null, IDataProvider.class.getClassLoader());
                        classNamesByLoader.put(loader, new ArrayList<String>());
                        loaderByPath.put(classPath, loader);
                        List<String> extList = pluginDirs.get(path);
                        // Adding the default suffix changes the list stored in pluginDirs, so
                        // later scans of that directory also use it.
                        if (extList.size() == 0)
                        {
                            extList.add("rovider");
                        }
    
                        // A class name that ends with two of the listed suffixes is recorded
                        // twice, and so is instantiated twice.
                        for (String suffix : extList)
                            for (String classFile : entry.classNames)
                                if (classFile.endsWith(suffix))
                                {
                                    classNamesByLoader.get(loader).add(classFile);
                                }
                    }
                }
            }
        } catch (Exception e) {
            // Any error while scanning abandons loading entirely and returns an empty list.
            ErrorLogger.logWarning("MPMService", "Unknown error when loading providers");
            return result;
        }
        // Import classes
        for (String classPath : loaderByPath.keySet())
        {
            try {
                // Each loader's classes are loaded through that loader, whose parent is the loader
                // that holds IDataProvider.
                DexClassLoader temp = loaderByPath.get(classPath);
                for (String className : classNamesByLoader.get(temp))
                {
                    try {
                        IDataProvider provider;
                        Class<?> theClass = temp.loadClass(className);
                        // Needs a public no-argument constructor; a class that is not an
                        // IDataProvider throws ClassCastException, which the outer catch handles.
                        provider = (IDataProvider) theClass.newInstance();
                        // A provider is kept only if initialize returns true; onDynamicLoad then
                        // gets its file path and the dex output directory.
                        if (provider.initialize(context)) {
                            provider.onDynamicLoad(context, classPath, codeDir);
                            result.add(provider);
                        }
                    } catch (ClassNotFoundException e) {
                        ErrorLogger.logWarning("MPMService", "Class not found when dynamically loading providers");
                    } catch (InstantiationException e) {
                        ErrorLogger.logWarning("MPMService", "Intantiation Exception when dynamically loading providers");
                    } catch (SecurityException e) {
                        ErrorLogger.logWarning("MPMService", "Class requires permissions that do not exist when loading providers");
                    }
                }
            } catch (Exception e) {
                // Exceptions other than the three handled above stop the import, and the providers
                // gathered so far are returned.
                ErrorLogger.logWarning("MPMService", "Unknown error when loading providers");
                return result;
            }
        }
        return result;
   }

    /**
     * Fills the output lists for one tick: the main controller's samples split by type, any
     * pending category data from the secondary controller, and a copy of each async buffer. Lists
     * for category data may be null only when session.categories is null.
     */
    private static void collectSession(CollectionSession session, long currentTimeMillis, List<IMetricData> data, List<IInfoData> info, List<IMetricData> secondaryData, List<IInfoData> associatedInfoData, List<IBufferedData> buffers)
    {
        IData d;
        HashMap<String, Boolean> sampledCategories = new HashMap<String, Boolean>();
        // Asks for samples due at this time; a null iterator adds nothing.
        Iterator<IData> samples = session.dataController.getData(currentTimeMillis);
        while (samples != null && samples.hasNext())
        {
            d = samples.next();
            if (d instanceof IMetricData)
            {
                data.add((IMetricData) d);
            } else if (d instanceof IInfoData)
            {
                info.add((IInfoData) d);
            }
            
        }
        // Collect static data in categories
        if (session.categories != null)
        {
            // The set turns the requested category names into fast lookups for the filter below.
            for (String category: session.categories)
            {
                sampledCategories.put(category, true);
            }
            Iterator<IData> possibleData = session.secondaryController.getPossibleData();
            while (possibleData.hasNext())
            {
                d = possibleData.next();
                // Only enabled items whose category was requested are added to the secondary
                // controller.
                if (d.isEnabled())
                {
                    if (sampledCategories.containsKey(d.getCategory()))
                    {
                        session.secondaryController.addData(d);
                    }
                }
            }
            // Category metric data goes to secondaryData and category info data to
            // associatedInfoData, keeping them apart from the regular samples.
            samples = session.secondaryController.getData(currentTimeMillis);
            while (samples != null && samples.hasNext())
            {
                d = samples.next();
                if (d instanceof IMetricData)
                {
                    secondaryData.add((IMetricData) d);
                } else if (d instanceof IInfoData)
                {
                    associatedInfoData.add((IInfoData) d);
                }
            }
            // Guarantee these values will only be collected once
            session.categories = null;
            // Clearing the request and resetting the controller means each setCategories call
            // yields category data on one tick only.
            session.secondaryController.resetData();
        }
        
        // Collect asynchronous data
        for (IBufferedData buffer: session.buffers)
        {
            // Each of the session's buffers, such as "events" and "files", is added through
            // copyAndClearData, once per tick.
            buffers.add(buffer.copyAndClearData());
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // All clients share this one stub instance.
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        // Four threads are shared by all sessions' sampling tasks.
        scheduler = new ScheduledThreadPoolExecutor(4);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // shutdownNow interrupts running ticks and drops pending ones, so sampling stops with the
        // service.
        if (scheduler != null)
            scheduler.shutdownNow();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command adds the plugin path to the static plugin directory map; an existing
        // entry gets a new empty suffix list.
        String pathToPlugins = logger.getPluginPath("plugin");
        this.pluginDirs.put(pathToPlugins, new ArrayList<String>());
        // START_NOT_STICKY means the system does not restart the service after killing it unless a
        // new start request arrives.
        return START_NOT_STICKY;
    }
    
    /**
     * Returns the session's start time in milliseconds, or 0 for an unknown id.
     */
    final long getSessionStartTime(int sessionId)
    {
        long result = 0;
        synchronized (self)
        {
            CollectionSession s = sessions.get(sessionId);
            if (s == null)
                return result;
            result = s.startTime;
        }
        return result;
    }
    
    /**
     * Adds a client to a live session and returns false if the id is unknown; the service lock is
     * taken before the session lock.
     */
    final boolean registerClient(IMPMClient client, int sessionId)
    {
        synchronized (self)
        {
            CollectionSession session = sessions.get(sessionId);
            if (session == null)
                return false;
            synchronized (session)
            {
                session.clients.register(client);
            }
        }
        return true;
    }
    
    final boolean setCategories(int session, List<String> categories)
    {
        boolean success = true;
        CollectionSession realSession;
        // Negative ids give false; a non-negative id that matches no session still gives true
        // without storing anything.
        if (session >= 0)
        {
            synchronized (self)
            {
                realSession = self.sessions.get(session);
                if (realSession != null)
                {
                    synchronized (realSession)
                    {
                        // The list is copied into an array, so later changes to the caller's list
                        // do not affect the session.
                        realSession.categories = new String[categories.size()];
                        realSession.categories = categories.toArray(realSession.categories);
                    }
                }
            }
        } else
        {
            success = false;
        }
        return success;
    }
    
    /**
     * Clears the caller's output lists so they hold only this session's results, then creates the
     * session.
     */
    final int startClientSession(List<IMPMClient> clients, String name, IProfile profile, List<String> actions, List<IProfile> profiles, List<IData> data, List<IMetricData> metrics, List<IInfoData> info, List<String> files)
    {
        data.clear();
        metrics.clear();
        info.clear();
        files.clear();
        return createSession(clients, name, profile, actions, profiles, data, metrics, info, files);
    }
    
    /**
     * Ends one session. It stops the profile receiver, cancels the sampling task and removes the
     * session from the map. It then collects one last time, stops the main controller and calls
     * finish on every client with the final data.
     */
    final void stopSession(CollectionSession session)
    {
        // Dispose of session
        synchronized (this)
        {
            // Stop listening for profile actions, so no later broadcast reschedules sampling
            if (session.receiver != null)
            {
                // Unregistering first stops a later broadcast from rescheduling a task after it is
                // cancelled.
                unregisterReceiver(session.receiver);
                session.receiver = null;
            }
            // cancel(false) does not interrupt a tick already running, so a tick that calls
            // stopSession itself is not interrupted.
            session.task.cancel(false);
            try {
                // Exceptions from get are ignored, so disposal always goes on.
                session.task.get();
            } catch (ExecutionException e) {
                
            } catch (InterruptedException e) {
                
            } catch (CancellationException e) {
                
            }
            // Removed before the final collection, so lookups by id no longer find the session.
            sessions.remove(session.id);
            // Stop collection
            List<IMetricData> resultData = new ArrayList<IMetricData>();
            List<IInfoData> resultInfoData = new ArrayList<IInfoData>();
            List<IMetricData> resultMetricData = new ArrayList<IMetricData>();
            List<IInfoData> associatedInfoData = new ArrayList<IInfoData>();
            List<IBufferedData> resultBufferedData = new ArrayList<IBufferedData>();
            long currentTimeMillis = System.currentTimeMillis();
            
            synchronized (session) {
                // Broadcast last data
                collectSession(session, currentTimeMillis, resultData, resultInfoData, resultMetricData, associatedInfoData, resultBufferedData);
                // The main controller is stopped after the last collection but before clients get
                // their finish call.
                session.dataController.stop();
                // Same descending broadcast as broadcastData, but with finish; a client that
                // throws is logged and unregistered.
                int i = session.clients.beginBroadcast();
                while (i > 0)
                {
                    i--;
                    try
                    {
                        IMPMClient client = session.clients.getBroadcastItem(i);
                        client.finish(currentTimeMillis, resultData, resultInfoData, resultBufferedData, resultMetricData, associatedInfoData);
                    } catch (Exception e) {
                        // Client crashed
                        ErrorLogger.logException("MPMService", e);
                        // Unregister client
                        session.clients.unregister(session.clients.getBroadcastItem(i));
                    }
                    
                }
                session.clients.finishBroadcast();
            }
        }
    }

    /**
     * Builds a throwaway session with freshly loaded providers and the standard buffers. It
     * enables and tunes the profile's data, starts the controller, collects once into the caller's
     * lists and stops it. Returns false when the profile requests no data.
     */
    final boolean takeSnapshot(IProfile profile, List<IMetricData> data,
            List<IInfoData> info, List<IBufferedData> buffers) {
        
        // The session is never stored, scheduled or given clients, so nothing outlives this call
        // but the filled lists.
        CollectionSession session = new CollectionSession();
        ((DataProviderCtrlImpl)session.dataController).init(getApplicationContext(), dataFactories);
        // Providers are loaded and instantiated anew for each snapshot.
        List<? extends IDataProvider> candidateProviders = loadProviders(this);
        for (IDataProvider candidate: candidateProviders)
        {
            session.dataController.register(candidate);
        }
        
        // Set up asynchronous data retrieval
        session.buffers.add(new IBufferedData("events"));
        session.buffers.add(new IBufferedData("files"));
        session.dataController.setBuffers(session.buffers);
        session.dataController.setAsyncBufferInterface(session.bufferFactory);
        
        IData candidate;
        Iterator<IData> candidates = session.dataController.getPossibleData();
        while (candidates.hasNext())
        {
           candidate = candidates.next();
           session.dataByName.put(candidate.getName(), candidate);
           Iterator<IData> associated = candidate.getAssociatedData();
           while (associated != null && associated.hasNext())
           {
               IData d = associated.next();
               session.dataByName.put(d.getName(), d);
           }
        }
        
        // Uses the same rule as createSession: true whenever the profile lists at least one data
        // item.
        boolean registered = enableRequestedData(session, profile);
        applyProfile(session, profile);
        
        // Nothing is started when the profile requests no data.
        if (!registered)
        {
            return false;
        }
        
        session.startTime = System.currentTimeMillis();
        if (!session.dataController.start(getApplicationContext(), session.startTime))
            ErrorLogger.logError("MPMService", "Error starting collection for snapshot");
    
        // A new session has null categories, so the category branch is skipped and the two null
        // lists are never touched.
        collectSession(session, System.currentTimeMillis(), data, info, null, null, buffers);
        // The controller is stopped right after the single collection.
        session.dataController.stop();
        return true;
    }
    
    /**
     * Removes a client from a live session and returns false if the id is unknown; the locks are
     * taken in the same order as in registerClient.
     */
    final boolean unregisterClient(IMPMClient client, int sessionId)
    {
        synchronized (self)
        {
            CollectionSession session = sessions.get(sessionId);
            if (session == null)
                return false;
            synchronized (session)
            {
                session.clients.unregister(client);
            }
        }
        return true;
    }
    
    /**
     * Shared logger whose temp and plugin paths are used for plugin loading.
     */
    public static FileUtils2 getLogger()
    {
        return logger;
    }
    
    public static void addDataFactory(CollectionListener factory)
    {
        // Factories must be added before a controller is initialized to take part in it; later
        // additions reach only controllers initialized afterwards.
        dataFactories.add(factory);
    }
    
    public static void addSnapshotFactory(CollectionListener factory)
    {
        // Feeds the secondary and snapshot controllers, which gather the one-shot category data.
        snapshotFactories.add(factory);
    }
}
