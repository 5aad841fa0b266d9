/*
 * Sends GET queries to one bus-information server and turns the JSON replies into Line, Station,
 * RoutePoint, Version and News objects. Each public method builds a parameter list naming a
 * server-side method. It passes that list to get for a fresh reply or to getWithCache for a cached
 * one, then walks the reply's "result" array. Every call shares one static DefaultHttpClient,
 * which is set up at class load with timeouts, a retry handler and a response handler that rejects
 * any status of 300 or more. Failures are logged and never thrown, so callers get an empty or
 * partial list, -1, null, or their own argument back.
 */
package com.valretia.bus.api;

import android.text.TextUtils;

import com.valretia.bus.bean.Cache;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.News;
import com.valretia.bus.bean.RoutePoint;
import com.valretia.bus.bean.Station;
import com.valretia.bus.bean.Version;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.utils.LogUtil;
import com.valretia.bus.utils.RequestCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络交互处理类
 * 
 */
public class Client {
	private static final String VERSION = "1.0";// 接口版本号

	// The server address; the system property bus.url points it elsewhere, e.g. at a test server.
	private static final String url = System.getProperty("bus.url", "http://203.0.113.35:9001/apps/common.action");

	private static final String ENCODE = "UTF-8";

	/**
	 * createHttpParams multiplies this by 1000, so connecting, reading and waiting for a pooled
	 * connection each time out after 10000 ms.
	 */
	private static final int TIMEOUT = 10; // 连接超时，self:second

	private final static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

		// executionCount is the number of attempts that have failed so far: 1 after the first, 2
		// after the second, and at 3 it stops, so a request runs at most three times. Within that
		// limit, a lost server response is always retried and an SSL handshake failure never is.
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			// Do not retry if over max retry count,如果重试次数超过了3次，就不再重试
			if (executionCount >= 3) {
				return false;
			}

			// 如果服务器丢掉了连接，那么就重试
			if (exception instanceof NoHttpResponseException) {
				return true;
			}

			// 不要重试SSL握手异常
			if (exception instanceof SSLHandshakeException) {
				return false;
			}

			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);

			// Only requests carrying a body are entity-enclosing. Every request built in this
			// class is an HttpGet, so the flag is false for them and they take the retry branch.
			boolean idempotent = request instanceof HttpEntityEnclosingRequest;

			// 如果请求被认为是幂等的，那么就重试
			if (!idempotent) {
				return true;
			}

			return false;
		}

	};

	private static ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

		// Returns the body as text, or null when the response has no entity. HttpResponseException
		// is a ClientProtocolException, so callers that catch that type also catch bad statuses.
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// An error or redirect status is a failure, so its body is neither parsed nor cached.
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() >= 300) {
				throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
			}
			HttpEntity entity = response.getEntity();
			String charset;
			if (entity != null) {
				// 为压缩的数据进行解压
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					String encode = contentEncoding.getValue();
					if (encode != null && encode.contains("gzip")) {
						// The wrap happens only when Content-Encoding mentions gzip, which get and
						// getWithCache invite by sending Accept-Encoding. It must come before the
						// bytes are read below, so that they are read through the wrapper.
						entity = new GzipDecompressingEntity(entity);
					}
				}
				// The charset comes from the Content-Type header's charset parameter. For example,
				// "application/json" with no charset is decoded as UTF-8.
				charset = EntityUtils.getContentCharSet(entity) == null ? HTTP.UTF_8 : EntityUtils.getContentCharSet(entity);
				return new String(EntityUtils.toByteArray(entity), charset);
			}
			return null;
		}

	};

	/**
	 * Static fields and blocks initialise in textual order, so both handlers exist before this
	 * line runs, and client is non-null when the static block below attaches the retry handler.
	 */
	private static final DefaultHttpClient client = createHttpClient();

	/**
	 * 创建一个 DefaultHttpClient 对象
	 */
	private final static DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", sf, 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = createHttpParams();
		// With redirects off, a 3xx reply reaches responseHandler and becomes an
		// HttpResponseException instead of being followed.
		HttpClientParams.setRedirecting(params, false);
		// The thread-safe manager lets the single shared client serve calls made from several
		// threads at once.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * 创建 HttpParams 以用来设置 HTTP 参数
	 */
	private final static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// With stale checking off, a pooled connection the server has already closed is not
		// detected before use. The resulting IOException then goes through requestRetryHandler.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		ConnManagerParams.setTimeout(params, TIMEOUT * 1000);
		return params;
	}
	
	static{
		client.setHttpRequestRetryHandler(requestRetryHandler);
	}

	/**
	 * Appends appVersion to the caller's list, so reusing a list adds it a second time. Parameters
	 * are URL-encoded as UTF-8 in list order, and the full URL and reply are logged.
	 */
	private static String get(List<NameValuePair> params) throws ClientProtocolException, JSONException, IOException {
		params.add(new BasicNameValuePair("appVersion", VERSION));
		HttpGet request = new HttpGet(url+"?" + URLEncodedUtils.format(params, ENCODE));
		LogUtil.i("request", request.getURI().toString());
		// 使用 GZIP 压缩减少流量
		request.addHeader("Accept-Encoding", "gzip");

		String result = client.execute(request, responseHandler);
		LogUtil.i("response", result);
		return result;
	}
	
	/**
	 * The cache key is the whole URL, parameter order included, so the same parameters added in a
	 * different order make a separate entry. Lookup goes first to RequestCache, then to the
	 * application's cache util, and only then to the network.
	 */
	public static String getWithCache(List<NameValuePair> params) throws ClientProtocolException, JSONException, IOException {
		params.add(new BasicNameValuePair("appVersion", VERSION));
		String url = Client.url+"?" + URLEncodedUtils.format(params, ENCODE);
		String result = RequestCache.getInstance().get(url);
		// TextUtils.isEmpty counts both null and "" as a miss, so an empty stored body leads to
		// another lookup.
		if(TextUtils.isEmpty(result)){
			Cache cache = BusApplication.getApp().getCacheUtil().get(url);
			if(cache==null){
				HttpGet request = new HttpGet(url);
				LogUtil.i("request", request.getURI().toString());
				// 使用 GZIP 压缩减少流量
				request.addHeader("Accept-Encoding", "gzip");
				result = client.execute(request, responseHandler);
				// 1000L*60*10 is 600000. The L suffix keeps the product in long arithmetic.
				RequestCache.getInstance().put(url, result, 1000L*60*10);
				// A network reply is written to both caches, so later calls find it without a
				// request.
				BusApplication.getApp().getCacheUtil().put(url, result);
			}else {
				// Once the cache util holds an entry for this URL, this method returns it and
				// never refetches it. It is also copied into RequestCache so the next lookup stops
				// at the first level.
				result = cache.getValue();
				RequestCache.getInstance().put(url, result, 1000L*60*10);
			}
		}
		LogUtil.i("response", result);
		return result;
	}

	/**
	 * Uses the cached path with server method linePrompt and builds one Line per result element,
	 * in reply order. On any failure it returns the lines parsed so far, possibly none.
	 */
	public static ArrayList<Line> linePrompt(String routeName) {
		ArrayList<Line> lines = new ArrayList<Line>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "linePrompt"));
			name_values.add(new BasicNameValuePair("line", routeName));
			JSONObject json = new JSONObject(getWithCache(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Line line = new Line(obj);
				lines.add(line);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return lines;
	}

	/**
	 * Parses the same way as linePrompt but goes through get, so every call reaches the server.
	 */
	public static ArrayList<Line> lineSearch(String routeName) {
		ArrayList<Line> lines = new ArrayList<Line>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "searchLine"));
			name_values.add(new BasicNameValuePair("line", routeName));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Line line = new Line(obj);
				lines.add(line);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return lines;
	}
	
	/**
	 * Fills the given line's station list in place and returns that same object, using its number
	 * and direction as query parameters.
	 */
	public static Line getLineDetail(Line line){
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "searchStationsByLine"));
			name_values.add(new BasicNameValuePair("lineNo", line.getNo()));
			name_values.add(new BasicNameValuePair("dirverDirection", line.getDirection()));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			// Clearing happens only after the reply is parsed and "result" is found. A network or
			// parse failure before this point leaves the old stations in place, while a failure
			// inside the loop leaves a partial list.
			line.getStationInfo().clear();
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Station station = new Station(obj);
				line.getStationInfo().add(station);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return line;
	}

	/**
	 * Station-name suggestions through the cached path, one Station per result element.
	 */
	public static ArrayList<Station> stationPrompt(String stationName) {
		ArrayList<Station> stations = new ArrayList<Station>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "stationPrompt"));
			name_values.add(new BasicNameValuePair("stationName", stationName));
			JSONObject json = new JSONObject(getWithCache(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Station station = new Station(obj);
				stations.add(station);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return stations;
	}

	/**
	 * The uncached station lookup by name. On failure it returns whatever was parsed so far.
	 */
	public static ArrayList<Station> stationSearch(String stationName) {
		ArrayList<Station> stations = new ArrayList<Station>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "searchStationInfoByName"));
			name_values.add(new BasicNameValuePair("stationName", stationName));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Station station = new Station(obj);
				stations.add(station);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return stations;
	}

	/**
	 * Fetches fresh the lines that serve a station name and returns them in reply order.
	 */
	public static ArrayList<Line> lineSearchWithStation(String stationName) {
		ArrayList<Line> lines = new ArrayList<Line>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "searchLinesByStationName"));
			name_values.add(new BasicNameValuePair("stationName", stationName));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Line line = new Line(obj);
				lines.add(line);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return lines;
	}
	
	/**
	 * Replaces the station's line list in place. lineNo comes from the caller, while the station
	 * number and direction come from the station itself.
	 */
	public static Station getStationDetail(String lineNo,Station station){
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "searchLinesByStation"));
			name_values.add(new BasicNameValuePair("lineNo", lineNo));
			name_values.add(new BasicNameValuePair("stationNo", station.getNo()));
			name_values.add(new BasicNameValuePair("dirverDirection", station.getDirection()));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			// As in getLineDetail, the old lines survive a failure that happens before this clear.
			station.getLines().clear();
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				Line line = new Line(obj);
				station.getLines().add(line);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return station;
	}
	
	/**
	 * -1 means no answer, whether from a failure or from an empty result array.
	 */
	public static int ReachRemind(String lineNo,String stationNo){
		int stationNum = -1;
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "stationToRemind"));
			name_values.add(new BasicNameValuePair("lineNo", lineNo));
			name_values.add(new BasicNameValuePair("stationNo", stationNo));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				// Each element overwrites the value, so the last one wins. For example,
				// [{"distance":3},{"distance":5}] gives 5.
				stationNum = obj.getInt("distance");
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return stationNum;
	}
	
	/**
	 * Calls the same server method as ReachRemind, but sends stationNo and busNo and reads
	 * "stationNum". It returns -1 on failure or when the result is empty.
	 */
	public static int GetoffRemind(String stationNo,String busNo){
		int stationNum = -1;
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "stationToRemind"));
			name_values.add(new BasicNameValuePair("stationNo", stationNo));
			name_values.add(new BasicNameValuePair("busNo", busNo));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				stationNum = obj.getInt("stationNum");
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return stationNum;
	}
	
	/**
	 * Returns the "picture" string of the last result element, or null if there is none or the
	 * request fails.
	 */
	public static String RealtimeImage(String busNo){
		String image = null;
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "realTimePicture"));
			name_values.add(new BasicNameValuePair("busNo", busNo));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				image = obj.getString("picture");
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return image;
	}
	
	/**
	 * Builds a Version from the last result element. It stays null when the array is empty or any
	 * step fails.
	 */
	public static Version getVersion(){
		Version version = null;
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "getAppVersion"));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				version = new Version(obj);
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return version;
	}
	
	/**
	 * Sends only the method name and appVersion, uncached, and returns the items parsed before any
	 * failure.
	 */
	public static List<News> getNews(){
		List<News> newses = new ArrayList<News>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "getAppNews"));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				newses.add(new News(obj));
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return newses;
	}
	
	/**
	 * Cached per line number and direction, because both are part of the URL used as the key.
	 */
	public static List<RoutePoint> getBusRouteInfo(String lineNo,String direction){
		List<RoutePoint> points = new ArrayList<RoutePoint>();
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "getBusRouteInfo"));
			name_values.add(new BasicNameValuePair("lineNo", lineNo));
			name_values.add(new BasicNameValuePair("dirverDirection", direction));
			JSONObject json = new JSONObject(getWithCache(name_values));
			JSONArray array = json.getJSONArray("result");
			for(int i=0;i<array.length();i++){
				JSONObject obj = array.getJSONObject(i);
				points.add(new RoutePoint(obj));
			}
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return points;
	}
	

	/**
	 * Always returns null. Parsing the reply and reading "result" only means that a malformed
	 * reply gets logged as a JSONException.
	 */
	public static Void saveTotal(){
		try {
			List<NameValuePair> name_values = new ArrayList<NameValuePair>();
			name_values.add(new BasicNameValuePair("method", "saveAppTotalAndroid"));
			JSONObject json = new JSONObject(get(name_values));
			JSONArray array = json.getJSONArray("result");
		} catch (ClientProtocolException e) {
			LogUtil.logException(e);
		} catch (JSONException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		return null;
	}


}
