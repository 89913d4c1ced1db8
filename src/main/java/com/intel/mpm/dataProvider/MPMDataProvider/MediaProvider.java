/*
 * Reports media routing changes as events and writes a daily snapshot of the device's codecs as a
 * file record, from API 16 up. MediaRouteData registers one callback for live video and live audio
 * routes while started. Each route callback writes an event naming the kind of change, with the
 * route's name and, from API 18, its description. MediaCodecData lists each codec's name and
 * supported MIME types into the files buffer once per day. setBuffers binds both buffers by name.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRouter;
import android.os.Build;

import com.intel.mpm.dataProvider.dataTypes.IBufferValueList;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueObject;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueString;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IEventData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;

import java.util.List;

public final class MediaProvider extends BaseDataProviderImpl {
	/**
	 * Null until setBuffers supplies a buffer named events.
	 */
	IBufferedData eventsBuffer = null;
	IBufferedData filesBuffer = null;

	@Override
	public final boolean initialize(Context context) {
		// MediaRouter requires API 16; below it no data is offered and initialize reports failure.
		if (Build.VERSION.SDK_INT >= 16) {
			addPossibleData(new MediaRouteData());
			addPossibleData(new MediaCodecData());

			setSource("MPM");
			return true;
		}

		return false;
	}

	public class MediaRouteData extends IData {

		MediaRouter.Callback callback = null;

		MediaRouteData() {
			setName("Media Router");
			setCategory("Media");
			// Created once so the same object is registered in start and removed in stop.
			callback = new RouteCallback();
		}

		@Override
		public void start(long time) {
			MediaRouter mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);

			// The same callback object listens for both live video and live audio routes.
			mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
					callback);
			mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
					callback);

		}

		@Override
		public void stop() {
			MediaRouter mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
			mediaRouter.removeCallback(callback);

		}

		private final class RouteCallback extends MediaRouter.Callback {
			@Override
			public final void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {

				// With no events buffer bound, the added-route event is skipped.
				if (eventsBuffer != null) {
					IEventData.Builder builder = new IEventData.Builder()
					.setTimestamp(System.currentTimeMillis())
					.setCategory("Media")
					.setName("com.intel.mpm.MEDIA_ROUTE_ADDED")
					.addParam("Name", (String) info.getName());
					// getDescription exists only from API 18, so older devices record the name
					// alone.
					if (Build.VERSION.SDK_INT >= 18) {
						builder.addParam("Description", (String) info.getDescription());
					}

					eventsBuffer.write(builder.build());
				}
			}

			@Override
			public final void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
				// Same event shape as for an added route, under the changed-route name.
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_CHANGED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info,
					MediaRouter.RouteGroup group, int index) {
				// The group and the index arguments are not recorded, only the route itself.
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_GROUPED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_REMOVED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteSelected(MediaRouter router, int type,
					MediaRouter.RouteInfo info) {
				// The route type argument is not recorded; the event carries the name and
				// description only.
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_SELECTED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteUngrouped(MediaRouter router,
					MediaRouter.RouteInfo info, MediaRouter.RouteGroup group) {
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_UNGROUPED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteUnselected(MediaRouter router, int type,
					MediaRouter.RouteInfo info) {
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_UNSELECTED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());
			}

			@Override
			public final void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
				// Fires on volume changes but records no volume value, only the route's identity.
				IEventData.Builder builder = new IEventData.Builder()
				.setTimestamp(System.currentTimeMillis())
				.setCategory("Media")
				.setName("com.intel.mpm.MEDIA_ROUTE_VOLUME_CHANGED")
				.addParam("Name", (String) info.getName());
				if (Build.VERSION.SDK_INT >= 18) {
					builder.addParam("Description", (String) info.getDescription());
				}

				eventsBuffer.write(builder.build());

			}
		}
	}

	public class MediaCodecData extends IData {
		MediaCodecData() {
			setName("Media Codecs");
			setCategory("Media");
			// One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, so a snapshot is taken at
			// most once a day.
			setSampleRate(1000L * 60 * 60 * 24);
		}

		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				// Without a files buffer the snapshot is skipped, but the expiry is still
				// completed below.
				if (filesBuffer != null) {
					IBufferValueObject fileObj = new IBufferValueObject("Media Codecs");
					IBufferValueList element = new IBufferValueList("data");

					// Below API 21 codecs are read by index; from 21 the REGULAR_CODECS list is
					// used, which leaves out codecs that ALL_CODECS would add.
					if (Build.VERSION.SDK_INT < 21) {
						int numCodecs = MediaCodecList.getCodecCount();
						for (int i = 0; i < numCodecs; i++) {
							MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
							// Each codec becomes an object keyed by its name, holding the name
							// plus one type entry per supported MIME type, e.g. two types give a
							// two-entry list.
							IBufferValueObject codec = new IBufferValueObject(mci.getName());
							codec.add(new IBufferValueString("name", mci.getName()));

							IBufferValueList supportedList = new IBufferValueList("supportedTypes");
							String[] supportedTypes = mci.getSupportedTypes();
							for (int j = 0; j < supportedTypes.length; j++) {
								supportedList.add(new IBufferValueString("type", supportedTypes[j]));
							}
							codec.add(supportedList);

							element.add(codec);
						}
					}
					else {
						MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
						for (MediaCodecInfo mci : codecList.getCodecInfos()) {
							IBufferValueObject codec = new IBufferValueObject(mci.getName());
							codec.add(new IBufferValueString("name", mci.getName()));

							IBufferValueList supportedList = new IBufferValueList("supportedTypes");
							String[] supportedTypes = mci.getSupportedTypes();
							for (int j = 0; j < supportedTypes.length; j++) {
								supportedList.add(new IBufferValueString("type", supportedTypes[j]));
							}
							codec.add(supportedList);

							element.add(codec);
						}
					}

					fileObj.add(element);
					// Written under the item's own category with the update time.
					filesBuffer.write(time, m_category, fileObj);
				}
			}
			// Called on every update, whether or not the timer expired.
			onUpdateCompleted(time);
		}
	}

	@Override
	public final void setBuffers(List<IBufferedData> buffList) {
		// Exact-name match; the last buffer with a given name wins, and other names are ignored.
		for (IBufferedData cb : buffList)
		{
			if (cb.getName().contentEquals("events"))
				eventsBuffer = cb;

			if (cb.getName().contentEquals("files"))
				filesBuffer = cb;
		}
	}
}
