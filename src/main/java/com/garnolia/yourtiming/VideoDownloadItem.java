/*
 * Holds one downloadable video or ringtone item: its metadata, download, queue and preview state,
 * and the mp3 link resolved for it. generateDireckLinkToMp3 tries a fixed array of converter
 * engines in the order given by AppConstants.converterOrder and stops at the first that reports
 * success. Each engine records its index in convertingWith, reads id or videoLink, and on success
 * writes directLinkToMp3 and convertingSucceeded. Engine 1 signs its requests by running a script
 * through runSignatureScript. The item is Serializable so the whole object can travel as an extra
 * in the status broadcasts.
 */
package com.garnolia.yourtiming;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class VideoDownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to a random value by two constructors and made negative when a video file path is given.
	 * The id-only constructor leaves it at 0.
	 */
	int idx;
	/**
	 * The file-path constructor sets both progress values to 100, marking the files as complete.
	 */
	int progress = 0;
	int progressVideo = 0;
	boolean isDownloaded = false;
	boolean isDownloading = false;
	boolean isDownloadedVideo = false;
	boolean isDownloadingVideo = false;
	boolean isQueued = false;
	boolean isQueuedVideo = false;
	boolean isPreparingMp3 = false;
	boolean isPreviewingMp3 = false;
	int previewTime = 0;

	/**
	 * Written by the engines and the ringtone lookup. Engine 1 can set it to "" when a poll fails.
	 */
	String directLinkToMp3;

	int bufferedPercentage = 0;

	// TODO: BE SURE THAT WE CONVERT IN THE SAME ORDER AS IN AppConstants
	// converterOrder!
	interface ConvertEngine extends Serializable {
		boolean convert(LocalBroadcastManager localBroadcastManager);
	}

	/**
	 * Stays -1 until an engine runs. Each engine sets its own index (0 to 3) on entry, so after a
	 * run where all fail it holds the last engine tried.
	 */
	int convertingWith = -1;
	boolean convertingSucceeded = false;

	/**
	 * Array index selects the engine: 0 is the own server, 1 to 3 are the external converters.
	 * Each wrapper broadcasts before and after its attempt, so listeners see convertingWith change
	 * and then the outcome.
	 */
	private final ConvertEngine[] convertEngines = {
			new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager localBroadcastManager) {

					sendStatusUpdateBroadcast(localBroadcastManager);
					boolean converted = getLinkToMp3FromMyEngine();
					if (converted) {
						Log.e(String.valueOf(66), String.valueOf(0));
					}
					sendStatusUpdateBroadcast(localBroadcastManager);
					return converted;

				}
			}, new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager localBroadcastManager) {

					sendStatusUpdateBroadcast(localBroadcastManager);
					boolean converted = getLinkToMp3FromEngine1();

					if (converted) {
						Log.e(String.valueOf(66), String.valueOf(1));
					}
					sendStatusUpdateBroadcast(localBroadcastManager);
					return converted;

				}
			}, new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager localBroadcastManager) {

					sendStatusUpdateBroadcast(localBroadcastManager);
					boolean converted = getLinkToMp3FromEngine2();

					if (converted) {
						Log.e(String.valueOf(66), String.valueOf(2));
					}

					sendStatusUpdateBroadcast(localBroadcastManager);
					return converted;

				}
			}, new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager localBroadcastManager) {

					sendStatusUpdateBroadcast(localBroadcastManager);
					boolean converted = getLinkToMp3FromEngine3();

					if (converted) {
						Log.e(String.valueOf(66), String.valueOf(3));
					}

					sendStatusUpdateBroadcast(localBroadcastManager);
					return converted;

				}
			}

	};

	// may be not main info
	String published;
	String title;
	String description;
	String videoLink;
	String thumbnailLink, thumbnailLinkHigh;
	float rating;
	String viewCount;
	String duration;
	private int retries = 0;

	private boolean isLoadingInfo = false;
	private boolean isLoadedInfo = false;

	// main info
	final String id;
	private String source;

	// only for downloaded items
	String filePath;
	String filePathVideo;

	@Override
	public String toString() {
		return title;
	}

	/**
	 * Copies metadata, progress, file paths and the download and info flags. Queue, preview, mp3
	 * link, buffering and converting state start at their defaults instead. The engine array is
	 * built anew for the copy, so its engines act on the copy's fields.
	 */
	public VideoDownloadItem(VideoDownloadItem t) {
		idx = t.idx;
		id = t.id;
		published = t.published;
		title = t.title;
		description = t.description;
		videoLink = t.videoLink;
		thumbnailLink = t.thumbnailLink;
		thumbnailLinkHigh = t.thumbnailLinkHigh;
		rating = t.rating;
		viewCount = t.viewCount;
		duration = t.duration;
		retries = t.retries;

		source = t.source;

		progress = t.progress;
		progressVideo = t.progressVideo;

		filePath = t.filePath;
		filePathVideo = t.filePathVideo;

		isDownloaded = t.isDownloaded;
		isDownloading = t.isDownloading;
		isDownloadedVideo = t.isDownloadedVideo;
		isDownloadingVideo = t.isDownloadingVideo;

		isLoadingInfo = t.isLoadingInfo;
		isLoadedInfo = t.isLoadedInfo;
	}

	/**
	 * Only id is set. idx stays 0 and source stays null.
	 */
	public VideoDownloadItem(String VideoId) {

		id = VideoId;

	}

	/**
	 * Builds an item for files already on disk. Math.random() * Integer.MAX_VALUE is cast to a
	 * value from 0 up to just below the maximum, e.g. 12345. It becomes -12345 when a video file
	 * path is present, so the sign marks items that carry a video file.
	 */
	public VideoDownloadItem(String VideoId, String Title, String FilePath,
			String FilePathVideo) {

		idx = ((int) (Math.random() * Integer.MAX_VALUE));
		if (FilePathVideo != null)
			idx *= -1;

		id = VideoId;
		title = Title;
		filePath = FilePath;
		filePathVideo = FilePathVideo;

		progress = 100;
		progressVideo = 100;
	}

	/**
	 * thumbnailLinkHigh is not set here and stays null.
	 */
	public VideoDownloadItem(String source, String id, String published,
			String title, String description, String videoLink,
			String thumbnailLink, float rating, String viewConunt,
			String duration, boolean isDownloaded, boolean isDownloadedVideo) {

		idx = ((int) (Math.random() * Integer.MAX_VALUE));
		this.source = source;
		this.id = id;
		this.published = published;
		this.title = title;
		this.description = description;
		this.videoLink = videoLink;
		this.thumbnailLink = thumbnailLink;
		this.rating = rating;
		this.viewCount = viewConunt;
		this.duration = duration;
		this.isDownloaded = isDownloaded;
		this.isDownloadedVideo = isDownloadedVideo;

	}

	/**
	 * Puts the item itself into the intent. With a null manager the intent is built but not sent,
	 * which is how the index-based generateDireckLinkToMp3 runs an engine without broadcasts.
	 */
	private void sendStatusUpdateBroadcast(LocalBroadcastManager localBroadcastManager) {
		Intent in = new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_STATUS_UPDATE);
		in.putExtra(AppConstants.strT, this);
		if (localBroadcastManager != null) {
			localBroadcastManager.sendBroadcast(in);
		}
	}

	/**
	 * Picks the engine by array index directly, not through converterOrder, and sends no
	 * broadcasts. An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	boolean generateDireckLinkToMp3(int i) {
		return convertEngines[i].convert(null);

	}

	/**
	 * Position i is mapped through converterOrder, so the first engine tried is
	 * convertEngines[converterOrder[0]]. The method returns true as soon as one engine succeeds.
	 * An exception reaching this catch ends the ordered loop early.
	 */
	boolean generateDireckLinkToMp3(LocalBroadcastManager localBroadcastManager) {
		try {
			for (int i = 0; i < convertEngines.length; ++i) {
				// TODO: check if we can convert in some other order
				if (convertEngines[AppConstants.converterOrder[i]].convert(localBroadcastManager))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// For YouTube sources, this fallback calls the engines directly in the fixed order 1,
			// 2, 3, 0, without broadcasts.
			if (source.contains(AppConstants.strYoutube)) {

				if (getLinkToMp3FromEngine1()) {
					Log.e(String.valueOf(66), String.valueOf(1));
					return true;
				}
				if (getLinkToMp3FromEngine2()) {
					Log.e(String.valueOf(66), String.valueOf(2));
					return true;
				}
				if (getLinkToMp3FromEngine3()) {
					Log.e(String.valueOf(66), String.valueOf(3));
					return true;
				}
				if (getLinkToMp3FromMyEngine()) {
					Log.e(String.valueOf(66), String.valueOf(0));
					return true;
				}

			}
		}
		// The engines only convert video links, so a ringtone item that none of them took, with or
		// without an exception, gets its link here. Ringtone items always report success: when the
		// redirect lookup fails, the page link itself is used as the mp3 link.
		if (source.contains(AppConstants.strRingtone)) {
			if (!getLinkToMp3FromRingtone()) {
				directLinkToMp3 = videoLink;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when an exception occurs. Otherwise the Location header, or the page link
	 * when that header is absent, becomes the mp3 link.
	 */
	private boolean getLinkToMp3FromRingtone() {
		boolean success = false;
		try {
			URL url = new URL(videoLink);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// Waits 10 seconds to connect and 20 seconds to read.
			httpConn.setConnectTimeout(10000);
			httpConn.setReadTimeout(20000);
			// Redirects are not followed on this connection so the Location header can be read.
			httpConn.setInstanceFollowRedirects(false);

			httpConn.connect();

			String lnk = httpConn.getHeaderField(AppConstants.strLocation);
			httpConn.disconnect();

			if (lnk != null) {
				directLinkToMp3 = lnk;
			} else {
				directLinkToMp3 = videoLink;
			}
			success = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Pushes videoLink to the converter, then fetches item info until its status equals
	 * strServing, then builds a getvideo link from h2, r and ts_create. If that link is not
	 * reachable, its redirect target is tried instead.
	 */
	private boolean getLinkToMp3FromEngine1() {
		try {
			// Bounds the polling loop to ten one-second waits.
			int maxSecondsToWaitForServing = 10;

			convertingWith = 1;
			JSONObject reply = null;
			String status, h2, r, ts_create;

			String link_push_item_with_url = AppConstants.str_link_to_converter
					+ AppConstants.str_pushitem + videoLink
					+ AppConstants.str_converter_parameters + sigUrl(System.currentTimeMillis());

			String response = HttpUtils.get(link_push_item_with_url);
			if (response != null) {
				// The push counts as accepted only when the body equals this item's id.
				if (response.equals(id)) {

					String link_push_item_with_url_itemInfo = AppConstants.str_link_to_converter
							+ AppConstants.str_iteminfo + id
							+ AppConstants.str_converter_parameters2
							+ sigUrl(System.currentTimeMillis());
					response = HttpUtils.get(link_push_item_with_url_itemInfo);

					if (response != null
							&& !response.toLowerCase(Locale.ENGLISH).contains(
									AppConstants.strError)) {
						// Drops the first seven characters and the last one before parsing. For a
						// 50-character reply, characters 7 through 48 are parsed.
						reply = new JSONObject(response.substring(7,
								response.length() - 1));
						status = reply.getString(AppConstants.strStatus);
						h2 = reply.getString(AppConstants.strH2);
						r = reply.getString(AppConstants.strR);
						ts_create = reply.getString(AppConstants.strTs_create);

						// Only status and reply change inside this loop. h2, r and ts_create keep
						// the values from the first info reply. After ten waits the code moves on
						// even if status never reached strServing.
						while (!status.equals(AppConstants.strServing)
								&& maxSecondsToWaitForServing > 0) {
							Thread.sleep(1000);
							--maxSecondsToWaitForServing;
							try {
								link_push_item_with_url_itemInfo = AppConstants.str_link_to_converter
										+ AppConstants.str_iteminfo
										+ id
										+ AppConstants.str_converter_parameters2
										+ sigUrl(System.currentTimeMillis());
								response = HttpUtils.get(link_push_item_with_url_itemInfo);
								if (response != null) {
									reply = new JSONObject(response.substring(
											7, response.length() - 1));

								}

								status = reply.getString(AppConstants.strStatus);
							} catch (Exception e) {
								e.printStackTrace();
								directLinkToMp3 = "";
							}

						}
						// Colons in id become percent-encoded and r is URI-encoded. The signature
						// of h2 is appended with every occurrence of h2 removed from it, so only
						// what the script adds to h2 ends up in the link.
						String getIt_link = AppConstants.str_link_to_converter
								+ AppConstants.str_getvideo
								+ id.replace(AppConstants.symColon,
										(AppConstants.symPercent + AppConstants.str3A))
								+ AppConstants.strAmpercentMark
								+ AppConstants.strTs_create + AppConstants.strEquationMark
								+ ts_create + AppConstants.strAmpercentMark
								+ AppConstants.strR + AppConstants.strEquationMark
								+ UrlEncoder.encodeURIComponent(r) + AppConstants.strAmpercentMark
								+ AppConstants.strH2 + AppConstants.strEquationMark + h2
								+ sigUrl(h2).replace(h2, "");
						// When the link is reachable directly, it is used as is, and
						// convertingSucceeded is set further down.
						boolean isGoodLink = HttpUtils.isPageOK(getIt_link);
						if (isGoodLink) {
							directLinkToMp3 = getIt_link;
						} else {

							URL url = new URL(getIt_link);
							HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
							// Redirects are not followed here, so the Location header holds the
							// target.
							httpConn.setInstanceFollowRedirects(false);
							String newLink = httpConn.getHeaderField(AppConstants.strLocation);
							httpConn.disconnect();

							// Spaces in the redirect target become strPlusMark before the
							// reachability check.
							newLink = newLink.replace(" ", AppConstants.strPlusMark);
							isGoodLink = HttpUtils.isPageOK(newLink);
							if (isGoodLink) {
								convertingSucceeded = true;
								directLinkToMp3 = newLink;
								return true;
							}

							return false;
						}
						convertingSucceeded = true;
						return true;
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts the id with fixed form values to the own server. A JSON reply whose strE value is 0
	 * carries the link under strL. This engine does not check that the link is reachable.
	 * Exceptions other than JSONException are not caught here and reach the caller's catch.
	 */
	private boolean getLinkToMp3FromMyEngine() {
		convertingWith = 0;
		HashMap<String, String> form = new HashMap<String, String>();
		form.put(AppConstants.strId, id);
		form.put(AppConstants.strT, String.valueOf(1));
		form.put(AppConstants.strF, AppConstants.strMp3);
		form.put(AppConstants.strQ, String.valueOf(0));
		String jsonContent = HttpUtils.post(AppConstants.str_link_to_google_compute_host
				+ AppConstants.str_link_to_google_compute_page_convert, form);

		if (jsonContent != null) {
			try {
				JSONObject jroot = new JSONObject(jsonContent);
				int failed = jroot.getInt(AppConstants.strE);
				if (failed == 0) {
					directLinkToMp3 = jroot.getString(AppConstants.strL);
					convertingSucceeded = true;
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Sends videoLink to the engine 2 API and accepts the strLink field only if that page answers
	 * as reachable. Any failure in fetching or parsing gives false.
	 */
	private boolean getLinkToMp3FromEngine2() {
		try {
			convertingWith = 2;
			String urlContents = HttpUtils.get(AppConstants.str_link_to_converter_engine_2_api
					+ videoLink);
			JSONObject json = new JSONObject(urlContents);
			String link = json.getString(AppConstants.strLink);
			try {
				boolean isGoodLink = HttpUtils.isPageOK(link);
				if (isGoodLink) {
					directLinkToMp3 = link;
					convertingSucceeded = true;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Polls the fetch endpoint by id until ready. It then rebuilds the returned URL from host,
	 * path and query, lets URLUtil.guessUrl supply a scheme, and appends a strVersion parameter
	 * with value 2.
	 */
	private boolean getLinkToMp3FromEngine3() {
		try {
			convertingWith = 3;
			String urlContents = HttpUtils.get(AppConstants.str_link_to_converter_engine_3_fetch
					+ id);

			JSONObject json = new JSONObject(urlContents);

			String status = json.getString(AppConstants.strStatus);
			boolean ready = false;

			if (json.has(AppConstants.strReady)) {
				if (json.getBoolean(AppConstants.strReady))
					ready = true;
			}

			// This local shadows the progress field, so the item's own progress is not changed.
			int progress = 0;
			if (json.has(AppConstants.strProgress)) {
				progress = json.getInt(AppConstants.strProgress);
			}

			// Only the first status is copied into description. Later statuses stay local.
			description = status;

			int countDownSeconds = 10;

			// poll once a second; any change in status, progress or readiness restarts the countdown
			while (!ready && countDownSeconds > 0) {
				Thread.sleep(1000);
				urlContents = HttpUtils.get(AppConstants.str_link_to_converter_engine_3_fetch + id);
				json = new JSONObject(urlContents);
				if (!status.equals(json.getString(AppConstants.strStatus))
						|| (json.has(AppConstants.strProgress) && progress != json
								.getInt(AppConstants.strProgress))
						|| (json.has(AppConstants.strReady) && json.getBoolean(AppConstants.strReady))) {

					status = json.getString(AppConstants.strStatus);

					if (json.has(AppConstants.strProgress)) {
						progress = json.getInt(AppConstants.strProgress);
					}
					if (json.has(AppConstants.strReady) && json.getBoolean(AppConstants.strReady)) {
						ready = true;
					} else {
						ready = false;
					}
					// When ready, the countdown is set to 0 and then decremented to -1, which ends
					// the loop.
					if (ready)
						countDownSeconds = 0;
					else
						countDownSeconds = 30;
				}
				--countDownSeconds;
			}

			// The URL is read whether or not ready became true. A missing key throws, and the
			// outer catch turns that into false.
			String link = json.getString(AppConstants.strUrl);

			Uri uri = Uri.parse(link);
			link = uri.getHost() + uri.getPath() + AppConstants.strQuestionMark + uri.getQuery();
			link = URLUtil.guessUrl(link);
			boolean isGoodLink = HttpUtils.isPageOK(link);
			if (isGoodLink) {
				directLinkToMp3 = link + AppConstants.strAmpercentMark + AppConstants.strVersion
						+ AppConstants.strEquationMark + String.valueOf(2);
				convertingSucceeded = true;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// evaluates the decoded signature script with the given argument using Rhino
	private String runSignatureScript(String arg) {

		Context mozillaJsContext = Context.enter();
		Scriptable scope = mozillaJsContext.initStandardObjects();
		// Level -1 runs Rhino in interpreted mode, which Android needs because it cannot load JVM
		// bytecode generated at runtime.
		mozillaJsContext.setOptimizationLevel(-1);

		// Builds the script as the decoded Base64 source, then part1, the escaped argument and
		// part2. The value of the last expression evaluated is converted to a string and returned.
		String scriptline = (new String(Base64.decode(AppConstants.script_base64, Base64.NO_WRAP)))
				+ AppConstants.str_scriptline_part1 + escapeScriptString(arg)
				+ AppConstants.str_scriptline_part2;

		Script scriptjs = mozillaJsContext.compileString(scriptline,
				AppConstants.strSandeepDemoScript, 1, null);
		Object jsObjectResult = scriptjs.exec(mozillaJsContext, scope);
		return Context.toString(jsObjectResult);
	}

	// writes quotes, backslashes and line breaks as \\uXXXX so the argument stays inside its string literal
	private static String escapeScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '`' || c < 0x20 || c == 0x2028
					|| c == 0x2029) {
				sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The timestamp is passed as a decimal string. Callers pass System.currentTimeMillis() per
	 * request, so each request gets its own signature.
	 */
	private String sigUrl(long mill) {
		return runSignatureScript(String.valueOf(mill));
	}

	/**
	 * Engine 1 calls this with h2 and strips h2 from the result.
	 */
	private String sigUrl(String value) {
		return runSignatureScript(value);
	}
}
