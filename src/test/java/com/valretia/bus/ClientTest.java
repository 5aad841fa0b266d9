/*
 * Robolectric tests of Client and the beans and formats around it. They cover how lines and
 * stations are decoded, the lookup order memory, then database, then network, for cached requests,
 * empty and failed answers, PlanAdapter's time and distance strings, and how each bean constructor
 * handles missing keys or values of the wrong type.
 */
package com.valretia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valretia.bus.adapter.PlanAdapter;
import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Bus;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.News;
import com.valretia.bus.bean.RoutePoint;
import com.valretia.bus.bean.Station;
import com.valretia.bus.bean.Version;
import com.valretia.bus.db.CacheUtil;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.utils.RequestCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server client (against the stand-in), its two caches, and the beans and formats it feeds. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends TestEnv {

    private String url;

    @Before
    public void setUp() {
        url = SERVER.url();
        // Empties the static request cache field, so no test sees answers kept in memory by an
        // earlier one.
        RequestCache.mRequestCache = null;
    }

    @Test
    public void gzippedAnswersAreDecodedIntoLinesAndStations() {
        List<Line> lines = Client.lineSearch("8路");
        // The search returns both directions of the line as separate entries, with direction "1"
        // first and the start and end stations swapped in the second.
        assertEquals(2, lines.size());
        Line one = lines.get(0);
        assertEquals("8", one.getNo());
        assertEquals("8路", one.getName());
        assertEquals("1", one.getDirection());
        assertEquals("天津西站", one.getStartStation());
        assertEquals("天津站", one.getEndStation());
        assertEquals("6:00-22:00", one.getTime());
        assertEquals("1", one.getTicket());
        assertEquals("天津公交第一客运公司", one.getCompany());
        assertEquals("2", lines.get(1).getDirection());
        assertEquals("天津站", lines.get(1).getStartStation());

        // The detail of the first direction holds 7 stations, and the one at index 2 carries one
        // bus with its vehicle number, passenger count and a distance greater than 0.
        List<Station> stations = Client.getLineDetail(one).getStationInfo();
        assertEquals(7, stations.size());
        Station gulou = stations.get(2);
        assertEquals("8_1_2", gulou.getNo());
        assertEquals("鼓楼", gulou.getName());
        assertEquals(1, gulou.getBuses().size());
        assertEquals("津A10801", gulou.getBuses().get(0).getVehicleNo());
        assertEquals(23, gulou.getBuses().get(0).getPeopleNum());
        assertTrue(gulou.getBuses().get(0).getDistance() > 0);
    }

    @Test
    public void promptIsStoredInBothCachesAndServedFromEither() {
        // The cache key is the full request URL with the parameters in order, ending with
        // appVersion=1.0.
        String key = url + "?method=linePrompt&line=13&appVersion=1.0";
        CacheUtil db = BusApplication.getApp().getCacheUtil();
        List<Line> first = Client.linePrompt("13");
        assertEquals(1, first.size());
        assertEquals("13路", first.get(0).getName());
        assertNotNull(RequestCache.getInstance().get(key));
        // After one call both caches hold the same response text under the same key.
        assertEquals(RequestCache.getInstance().get(key), db.get(key).getValue());

        // A stored answer the server would never give shows where the next answers come from.
        db.cleanAll();
        db.put(key, "{\"result\":[{\"road_no\":\"13\",\"road_name\":\"stored\"}]}");
        RequestCache.mRequestCache = null;
        // With memory emptied, the answer comes from the database row, not from the server, and
        // reading it puts it back in memory.
        assertEquals("stored", Client.linePrompt("13").get(0).getName());
        db.cleanAll();
        // With the database also emptied, the answer still says "stored", so memory is checked
        // before the database and the server isn't asked.
        assertEquals("stored", Client.linePrompt("13").get(0).getName());
    }

    @Test
    public void emptyOrBrokenAnswersGiveEmptyResults() {
        // Unknown lines and stations give empty lists, ReachRemind gives -1 and RealtimeImage
        // gives null, not exceptions.
        assertTrue(Client.lineSearch("999路").isEmpty());
        assertTrue(Client.stationSearch("无此站").isEmpty());
        assertEquals(-1, Client.ReachRemind("8", "8_1_0"));
        assertNull(Client.RealtimeImage("津X00000"));

        BusApplication.getApp().getCacheUtil().put(url + "?method=stationPrompt&stationName=abc&appVersion=1.0",
                "not json");
        // A database entry that isn't JSON is used without asking the server and parses to an
        // empty list.
        assertTrue(Client.stationPrompt("abc").isEmpty());

        // An error status is a failure, and its body is kept in neither cache.
        List<NameValuePair> unknown = new ArrayList<>();
        unknown.add(new BasicNameValuePair("method", "nosuch"));
        // The method list has no appVersion, yet the key checked below has one, so getWithCache
        // adds it to every request.
        assertThrows(HttpResponseException.class, () -> Client.getWithCache(unknown));
        String key = url + "?method=nosuch&appVersion=1.0";
        assertNull(RequestCache.getInstance().get(key));
        assertNull(BusApplication.getApp().getCacheUtil().get(key));
    }

    @Test
    public void planTimesAndDistancesAreFormattedByRange() {
        // Seconds are rounded down to whole minutes: 119 s gives 1 minute. Below an hour only
        // minutes are shown, whole hours show no minutes part, and 3900 s gives 1 hour 5 minutes.
        assertEquals("1分钟", PlanAdapter.formatTime(119));
        assertEquals("59分钟", PlanAdapter.formatTime(59 * 60));
        assertEquals("2小时", PlanAdapter.formatTime(2 * 3600));
        assertEquals("1小时5分", PlanAdapter.formatTime(3600 + 5 * 60));
        // Below 1000 m the distance shows in metres. From 1000 m it shows in kilometres with one
        // decimal, so 12345 gives 12.3.
        assertEquals("999米", PlanAdapter.formatDistance(999));
        assertEquals("1.0公里", PlanAdapter.formatDistance(1000));
        assertEquals("12.3公里", PlanAdapter.formatDistance(12345));
    }

    @Test
    public void beansKeepDefaultsForMissingKeysAndWhatWasReadBeforeATypeError() throws Exception {
        // distance has the wrong type, so it stays 0 and diver_direction, read after it, stays
        // null even though it is present; road_name was read before and is kept.
        Line line = new Line(json("{'road_no':'8','road_name':'8路','distance':'far','diver_direction':'1'}"));
        assertEquals("8路", line.getName());
        assertEquals(0, line.getDistance());
        assertNull(line.getDirection());
        assertNull(line.getTicket());
        // From null the first switch gives "1", and after that it alternates between "1" and "2".
        line.switchDirection();
        assertEquals("1", line.getDirection());
        line.switchDirection();
        assertEquals("2", line.getDirection());
        line.switchDirection();
        assertEquals("1", line.getDirection());

        Station st = new Station(json("{'station_no':'8_1_2','station_longitude':117.18,"
                + "'station_dimensions':'x','diver_direction':'1','businfo':[{'distance':120},5]}"));
        assertEquals("8_1_2", st.getNo());
        assertEquals(117.18, st.getLng(), 1e-9);
        assertEquals(0, st.getLat(), 0);
        assertNull(st.getDirection());
        assertEquals(0, st.getBuses().size());
        // With no bad field first, businfo is read and only the object element becomes a Bus; the
        // number 5 gives none.
        st = new Station(json("{'station_name':'鼓楼','businfo':[{'distance':120},5]}"));
        assertEquals(1, st.getBuses().size());
        assertEquals(120, st.getBuses().get(0).getDistance());

        // people_number "many" stops parsing, so vehicle_no, which comes later, stays null.
        Bus bus = new Bus(json("{'distance':120,'people_number':'many','vehicle_no':'津A10801'}"));
        assertEquals(120, bus.getDistance());
        assertEquals(0, bus.getPeopleNum());
        assertNull(bus.getVehicleNo());

        // dimensions "n" stops parsing after road_no and longitude, so order_no stays 0;
        // diver_direction is simply absent.
        RoutePoint p = new RoutePoint(json("{'road_no':'8','longitude':117.1,'dimensions':'n','order_no':3}"));
        assertEquals("8", p.getRoadNo());
        assertNull(p.getDiverDirection());
        assertEquals(117.1, p.getLng(), 1e-9);
        assertEquals(0, p.getOrderNo());

        // A version_code that isn't a number leaves version_name null, but version_name alone is
        // read.
        Version v = new Version(json("{'version_code':'two','version_name':'1.1'}"));
        assertEquals(0, v.getVersionCode());
        assertNull(v.getVersionName());
        v = new Version(json("{'version_name':'1.1'}"));
        assertEquals("1.1", v.getVersionName());
        assertNull(v.getUrl());

        // A news_time that isn't a number leaves time at 0 while the title read before it is kept;
        // content is simply absent.
        News n = new News(json("{'news_title':'t','news_time':'today'}"));
        assertEquals("t", n.getTitle());
        assertNull(n.getContent());
        assertEquals(0, n.getTime());
    }

    private static JSONObject json(String s) throws Exception {
        // Lets the tests write JSON with single quotes, turned into double quotes before parsing.
        return new JSONObject(s.replace('\'', '"'));
    }
}
