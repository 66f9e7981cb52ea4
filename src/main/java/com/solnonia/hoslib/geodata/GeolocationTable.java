/*
 * Holds a fixed table of United States place names and turns it into a list of Geolocation
 * objects. The table is one flat string array in which every six consecutive strings form one
 * record, and buildGeolocations walks it six entries at a time. For each record it parses the two
 * coordinate strings into doubles and resolves the time zone string with Joda-Time's
 * DateTimeZone.forID. The only shared state is the static array, which is only read. Each call
 * rebuilds the whole list from scratch, so no call needs to come before another.
 */
package com.solnonia.hoslib.geodata;

import com.solnonia.hoslib.model.impl.Geolocation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;

/**
 * Has only a static table and a static builder method and keeps no instance state, so nothing here
 * depends on creating an object. Marked final, so the layout of the table and the way it is parsed
 * cannot be altered by a subclass. The builder has package-private access, which keeps calls to it
 * inside this package. Any code that wants the locations gets them only as Geolocation objects,
 * never as the raw strings, because the table field is private.
 */
public final class GeolocationTable {
    /**
     * Flat row-major table: record k starts at index 6k, so "Fife" is at index 0 and "Finley" at
     * index 6. Its length must stay a multiple of six, or the builder reads past the end. Some
     * records wrap onto a second source line, such as "Village of Oak Creek (Big Park)", but they
     * are still six array elements. Descriptions are not unique: "Riverton" appears for both WA
     * and WY, "Milton" for WA and GA, "Mount Vernon" for WA and VA, and "Hawaiian Paradise Park"
     * twice in HI with different latitudes. Numbers stay as text until the builder parses them, so
     * a bad value only shows up when the list is built.
     */
    private static String[] locationData = {
            // special attribute: location description (as String)
            // special attribute: country code (as String)
            // special attribute: state/province code (as String)
            // special attribute: time zone name (as String)
            // special attribute: latitude (as Double)
            // special attribute: longitude (as Double)

            // Washington

            "Fife", "US", "WA", "America/Los_Angeles", "47.23927", "-122.35707",
            "Finley", "US", "WA", "America/Los_Angeles", "46.15402", "-119.03390",
            "Fircrest", "US", "WA", "America/Los_Angeles", "47.23954", "-122.51596",
            "Five Corners", "US", "WA", "America/Los_Angeles", "45.68456", "-122.57510",
            "Frederickson", "US", "WA", "America/Los_Angeles", "47.09621", "-122.35873",
            "Gig Harbor", "US", "WA", "America/Los_Angeles", "47.32926", "-122.58013",
            "Graham", "US", "WA", "America/Los_Angeles", "47.05288", "-122.29428",
            "Grandview", "US", "WA", "America/Los_Angeles", "46.25097", "-119.90170",
            "Hazel Dell", "US", "WA", "America/Los_Angeles", "45.67151", "-122.66288",
            "Hobart", "US", "WA", "America/Los_Angeles", "47.42177", "-121.97289",
            "Hoquiam", "US", "WA", "America/Los_Angeles", "46.98092", "-123.88933",
            "Issaquah", "US", "WA", "America/Los_Angeles", "47.53010", "-122.03262",
            "Kelso", "US", "WA", "America/Los_Angeles", "46.14678", "-122.90844",
            "Kenmore", "US", "WA", "America/Los_Angeles", "47.75732", "-122.24401",
            "Kennewick", "US", "WA", "America/Los_Angeles", "46.21125", "-119.13723",
            "Kent", "US", "WA", "America/Los_Angeles", "47.38093", "-122.23484",
            "Kingsgate", "US", "WA", "America/Los_Angeles", "47.72704", "-122.17957",
            "Kirkland", "US", "WA", "America/Los_Angeles", "47.68149", "-122.20874",
            "Klahanie", "US", "WA", "America/Los_Angeles", "47.43121", "-122.43652",
            "Lacey", "US", "WA", "America/Los_Angeles", "47.03426", "-122.82319",
            "Lake Forest Park", "US", "WA", "America/Los_Angeles", "47.75676", "-122.28096",
            "Lake Shore", "US", "WA", "America/Los_Angeles", "45.69067", "-122.69093",
            "Lake Stevens", "US", "WA", "America/Los_Angeles", "48.01510", "-122.06374",
            "Lakewood", "US", "WA", "America/Los_Angeles", "47.17176", "-122.51846",
            "Liberty Lake", "US", "WA", "America/Los_Angeles", "47.67591", "-117.11821",
            "Longview", "US", "WA", "America/Los_Angeles", "46.13817", "-122.93817",
            "Lynden", "US", "WA", "America/Los_Angeles", "48.94650", "-122.45211",
            "Lynnwood", "US", "WA", "America/Los_Angeles", "47.82093", "-122.31513",
            "Maltby", "US", "WA", "America/Los_Angeles", "47.80510", "-122.11318",
            "Manchester", "US", "WA", "America/Los_Angeles", "47.55593", "-122.54486",
            "Maple Valley", "US", "WA", "America/Los_Angeles", "47.39272", "-122.04641",
            "Maplewood", "US", "WA", "America/Los_Angeles", "47.40176", "-122.55707",
            "Martha Lake", "US", "WA", "America/Los_Angeles", "47.85093", "-122.23930",
            "Marysville", "US", "WA", "America/Los_Angeles", "48.05176", "-122.17708",
            "Mead", "US", "WA", "America/Los_Angeles", "47.76739", "-117.35494",
            "Medical Lake", "US", "WA", "America/Los_Angeles", "47.57294", "-117.68216",
            "Mercer Island", "US", "WA", "America/Los_Angeles", "47.57065", "-122.22207",
            "Midland", "US", "WA", "America/Los_Angeles", "47.16704", "-122.40484",
            "Mill Creek", "US", "WA", "America/Los_Angeles", "47.86010", "-122.20430",
            "Mill Plain", "US", "WA", "America/Los_Angeles", "45.64290", "-122.49398",
            "Milton", "US", "WA", "America/Los_Angeles", "47.24816", "-122.31290",
            "Minnehaha", "US", "WA", "America/Los_Angeles", "45.65901", "-122.64871",
            "Monroe", "US", "WA", "America/Los_Angeles", "47.85538", "-121.97096",
            "Moses Lake", "US", "WA", "America/Los_Angeles", "47.13014", "-119.27808",
            "Mount Vernon", "US", "WA", "America/Los_Angeles", "48.42122", "-122.33405",
            "Mount Vista", "US", "WA", "America/Los_Angeles", "45.73428", "-122.63288",
            "Mountlake Terrace", "US", "WA", "America/Los_Angeles", "47.78815", "-122.30874",
            "Mukilteo", "US", "WA", "America/Los_Angeles", "47.94454", "-122.30458",
            "Newcastle", "US", "WA", "America/Los_Angeles", "47.53899", "-122.15568",
            "Normandy Park", "US", "WA", "America/Los_Angeles", "47.43621", "-122.34068",
            "North Bend", "US", "WA", "America/Los_Angeles", "47.49566", "-121.78678",
            "North Creek", "US", "WA", "America/Los_Angeles", "47.81954", "-122.17624",
            "Oak Harbor", "US", "WA", "America/Los_Angeles", "48.29316", "-122.64322",
            "Ocean Shores", "US", "WA", "America/Los_Angeles", "46.97370", "-124.15629",
            "Olympia", "US", "WA", "America/Los_Angeles", "47.03787", "-122.90070",
            "Opportunity", "US", "WA", "America/Los_Angeles", "47.64995", "-117.23991",
            "Orchards", "US", "WA", "America/Los_Angeles", "45.66651", "-122.56093",
            "Orting", "US", "WA", "America/Los_Angeles", "47.09788", "-122.20428",
            "Othello", "US", "WA", "America/Los_Angeles", "46.82597", "-119.17529",
            "Pacific", "US", "WA", "America/Los_Angeles", "47.26455", "-122.25012",
            "Parkland", "US", "WA", "America/Los_Angeles", "47.15538", "-122.43401",
            "Parkwood", "US", "WA", "America/Los_Angeles", "47.53315", "-122.61014",
            "Pasco", "US", "WA", "America/Los_Angeles", "46.23958", "-119.10057",
            "Port Angeles", "US", "WA", "America/Los_Angeles", "48.11815", "-123.43074",
            "Port Orchard", "US", "WA", "America/Los_Angeles", "47.54037", "-122.63625",
            "Port Townsend", "US", "WA", "America/Los_Angeles", "48.11704", "-122.76045",
            "Poulsbo", "US", "WA", "America/Los_Angeles", "47.73593", "-122.64654",
            "Prairie Ridge", "US", "WA", "America/Los_Angeles", "47.13760", "-122.14873",
            "Prosser", "US", "WA", "America/Los_Angeles", "46.20680", "-119.76892",
            "Pullman", "US", "WA", "America/Los_Angeles", "46.73127", "-117.17962",
            "Puyallup", "US", "WA", "America/Los_Angeles", "47.18538", "-122.29290",
            "Quincy", "US", "WA", "America/Los_Angeles", "47.23430", "-119.85255",
            "Redmond", "US", "WA", "America/Los_Angeles", "47.67399", "-122.12151",
            "Renton", "US", "WA", "America/Los_Angeles", "47.48288", "-122.21707",
            "Richland", "US", "WA", "America/Los_Angeles", "46.28569", "-119.28446",
            "Riverton", "US", "WA", "America/Los_Angeles", "47.48427", "-122.29457",
            "Salmon Creek", "US", "WA", "America/Los_Angeles", "45.71067", "-122.64899",
            "Sammamish", "US", "WA", "America/Los_Angeles", "47.64177", "-122.08040",
            "SeaTac", "US", "WA", "America/Los_Angeles", "47.44846", "-122.29217",
            "Seattle", "US", "WA", "America/Los_Angeles", "47.60621", "-122.33207",
            "Sedro-Woolley", "US", "WA", "America/Los_Angeles", "48.50389", "-122.23611",
            "Selah", "US", "WA", "America/Los_Angeles", "46.65402", "-120.53007",
            "Sequim", "US", "WA", "America/Los_Angeles", "48.07954", "-123.10184",
            "Shelton", "US", "WA", "America/Los_Angeles", "47.21509", "-123.10071",
            "Shoreline", "US", "WA", "America/Los_Angeles", "47.75565", "-122.34152",
            "Silverdale", "US", "WA", "America/Los_Angeles", "47.64454", "-122.69487",
            "Snohomish", "US", "WA", "America/Los_Angeles", "47.91288", "-122.09818",
            "Snoqualmie", "US", "WA", "America/Los_Angeles", "47.52871", "-121.82539",
            "South Hill", "US", "WA", "America/Los_Angeles", "47.14121", "-122.27012",
            "Spanaway", "US", "WA", "America/Los_Angeles", "47.10399", "-122.43457",
            "Spokane", "US", "WA", "America/Los_Angeles", "47.65966", "-117.42908",
            "Spokane Valley", "US", "WA", "America/Los_Angeles", "47.67323", "-117.23937",
            "Stanwood", "US", "WA", "America/Los_Angeles", "48.24121", "-122.37071",
            "Steilacoom", "US", "WA", "America/Los_Angeles", "47.16982", "-122.60263",
            "Sudden Valley", "US", "WA", "America/Los_Angeles", "48.72289", "-122.34655",
            "Summit", "US", "WA", "America/Los_Angeles", "47.16177", "-122.35707",
            "Sumner", "US", "WA", "America/Los_Angeles", "47.20316", "-122.24040",
            "Sunnyside", "US", "WA", "America/Los_Angeles", "46.32374", "-120.00865",
            "Tacoma", "US", "WA", "America/Los_Angeles", "47.25288", "-122.44429",
            "Terrace Heights", "US", "WA", "America/Los_Angeles", "46.60624", "-120.43979",
            "Toppenish", "US", "WA", "America/Los_Angeles", "46.37735", "-120.30867",
            "Tracyton", "US", "WA", "America/Los_Angeles", "47.60898", "-122.65514",
            "Tukwila", "US", "WA", "America/Los_Angeles", "47.47399", "-122.26096",
            "Tulalip", "US", "WA", "America/Los_Angeles", "48.06843", "-122.29181",
            "Tumwater", "US", "WA", "America/Los_Angeles", "47.00732", "-122.90931",
            "Union Gap", "US", "WA", "America/Los_Angeles", "46.55735", "-120.47506",
            "University Place", "US", "WA", "America/Los_Angeles", "47.23565", "-122.55040",
            "Vancouver", "US", "WA", "America/Los_Angeles", "45.63873", "-122.66149",
            "Vashon", "US", "WA", "America/Los_Angeles", "47.44732", "-122.45985",
            "Veradale", "US", "WA", "America/Los_Angeles", "47.64995", "-117.20738",
            "Walla Walla", "US", "WA", "America/Los_Angeles", "46.06458", "-118.34302",
            "Waller", "US", "WA", "America/Los_Angeles", "47.20066", "-122.36929",
            "Walnut Grove", "US", "WA", "America/Los_Angeles", "45.66789", "-122.59899",
            "Washougal", "US", "WA", "America/Los_Angeles", "45.58262", "-122.35342",
            "Wenatchee", "US", "WA", "America/Los_Angeles", "47.42346", "-120.31035",
            "West Lake Sammamish", "US", "WA", "America/Los_Angeles", "47.57760", "-122.10123",
            "West Lake Stevens", "US", "WA", "America/Los_Angeles", "47.99343", "-122.10180",
            "West Richland", "US", "WA", "America/Los_Angeles", "46.30430", "-119.36141",
            "West Valley", "US", "WA", "America/Los_Angeles", "46.59207", "-120.60507",
            "White Center", "US", "WA", "America/Los_Angeles", "47.51732", "-122.35485",
            "Bainbridge Island", "US", "WA", "America/Los_Angeles", "47.62621", "-122.52124",
            "Wollochet", "US", "WA", "America/Los_Angeles", "47.26871", "-122.58402",
            "Woodinville", "US", "WA", "America/Los_Angeles", "47.75427", "-122.16346",
            "Woodland", "US", "WA", "America/Los_Angeles", "45.90456", "-122.74399",
            "Woods Creek", "US", "WA", "America/Los_Angeles", "47.87871", "-121.89846",
            "Yakima", "US", "WA", "America/Los_Angeles", "46.60207", "-120.50590",
            "Yelm", "US", "WA", "America/Los_Angeles", "46.94204", "-122.60596",

            // Wyoming

            "Casper", "US", "WY", "America/Denver", "42.86663", "-106.31308",
            "Cheyenne", "US", "WY", "America/Denver", "41.13998", "-104.82025",
            "Cody", "US", "WY", "America/Denver", "44.52634", "-109.05653",
            "Douglas", "US", "WY", "America/Denver", "42.75969", "-105.38221",
            "Evanston", "US", "WY", "America/Denver", "41.26828", "-110.96324",
            "Gillette", "US", "WY", "America/Denver", "44.29109", "-105.50222",
            "Green River", "US", "WY", "America/Denver", "41.52858", "-109.46625",
            "Jackson", "US", "WY", "America/Denver", "43.47993", "-110.76243",
            "Lander", "US", "WY", "America/Denver", "42.83301", "-108.73067",
            "Laramie", "US", "WY", "America/Denver", "41.31137", "-105.59110",
            "Powell", "US", "WY", "America/Denver", "44.75384", "-108.75735",
            "Ranchettes", "US", "WY", "America/Denver", "41.21859", "-104.79025",
            "Rawlins", "US", "WY", "America/Denver", "41.79107", "-107.23866",
            "Riverton", "US", "WY", "America/Denver", "43.02496", "-108.38010",
            "Rock Springs", "US", "WY", "America/Denver", "41.58746", "-109.20290",
            "Sheridan", "US", "WY", "America/Denver", "44.79719", "-106.95618",
            "Torrington", "US", "WY", "America/Denver", "42.06246", "-104.18439",
            "Worland", "US", "WY", "America/Denver", "44.01690", "-107.95537",

            // Utah

            "American Fork", "US", "UT", "America/Denver", "40.37690", "-111.79576",

            // Hawaii

            "Kahului", "US", "HI", "Pacific/Honolulu", "20.88953", "-156.47432",
            "Kailua", "US", "HI", "Pacific/Honolulu", "21.40241", "-157.74054",
            "Kailua-Kona", "US", "HI", "Pacific/Honolulu", "19.63927", "-155.99024",
            "Kalaoa", "US", "HI", "Pacific/Honolulu", "19.72861", "-155.98167",
            "Kane'ohe", "US", "HI", "Pacific/Honolulu", "21.39994", "-157.79895",
            "Kapa'a", "US", "HI", "Pacific/Honolulu", "22.07521", "-159.31895",
            "Kihei", "US", "HI", "Pacific/Honolulu", "20.76462", "-156.44578",
            "Lahaina", "US", "HI", "Pacific/Honolulu", "20.87429", "-156.67663",
            "La'ie", "US", "HI", "Pacific/Honolulu", "21.64547", "-157.92250",
            "Lihue", "US", "HI", "Pacific/Honolulu", "21.98121", "-159.37210",
            "Ma'ili", "US", "HI", "Pacific/Honolulu", "21.41629", "-158.17531",
            "Makaha", "US", "HI", "Pacific/Honolulu", "21.46627", "-158.21037",
            "Makakilo City", "US", "HI", "Pacific/Honolulu", "21.34694", "-158.08583",
            "Makawao", "US", "HI", "Pacific/Honolulu", "20.85694", "-156.31306",
            "Mililani Town", "US", "HI", "Pacific/Honolulu", "21.45000", "-158.00111",
            "Nanakuli", "US", "HI", "Pacific/Honolulu", "21.39362", "-158.15429",
            "Pearl City", "US", "HI", "Pacific/Honolulu", "21.39734", "-157.97516",
            "Pukalani", "US", "HI", "Pacific/Honolulu", "20.83667", "-156.33667",
            "Village Park", "US", "HI", "Pacific/Honolulu", "21.39806", "-158.03028",
            "Wahiawa", "US", "HI", "Pacific/Honolulu", "21.50279", "-158.02464",
            "Waianae", "US", "HI", "Pacific/Honolulu", "21.43621", "-158.18630",
            "Waikoloa Village", "US", "HI", "Pacific/Honolulu", "19.93250", "-155.82778",
            "Wailuku", "US", "HI", "Pacific/Honolulu", "20.89133", "-156.50604",
            "Waimalu", "US", "HI", "Pacific/Honolulu", "21.40472", "-157.94333",
            "Waimanalo", "US", "HI", "Pacific/Honolulu", "21.34614", "-157.72380",
            "Waimea", "US", "HI", "Pacific/Honolulu", "20.02323", "-155.67288",
            "Waipahu", "US", "HI", "Pacific/Honolulu", "21.38667", "-158.00917",
            "Waipio", "US", "HI", "Pacific/Honolulu", "21.41823", "-157.99906",
            "Waipi'o Acres", "US", "HI", "Pacific/Honolulu", "21.46485", "-158.01331",
            "'Ewa Beach", "US", "HI", "Pacific/Honolulu", "21.31556", "-158.00722",
            "'Ewa Gentry", "US", "HI", "Pacific/Honolulu", "21.33999", "-158.03039",
            "'Ewa Villages", "US", "HI", "Pacific/Honolulu", "21.34127", "-158.03970",
            "Halawa", "US", "HI", "Pacific/Honolulu", "21.37944", "-157.92167",
            "Halawa Heights", "US", "HI", "Pacific/Honolulu", "21.37848", "-157.91388",
            "Hawaiian Paradise Park", "US", "HI", "Pacific/Honolulu", "19.59333", "-154.97306",
            "Hawaiian Paradise Park", "US", "HI", "Pacific/Honolulu", "19.50139", "-154.97056",
            "Hilo", "US", "HI", "Pacific/Honolulu", "19.72991", "-155.09073",
            "Holualoa", "US", "HI", "Pacific/Honolulu", "19.61979", "-155.94831",
            "Honolulu", "US", "HI", "Pacific/Honolulu", "21.30694", "-157.85833",
            "'Aiea", "US", "HI", "Pacific/Honolulu", "21.38222", "-157.93361",
            "'Ahuimanu", "US", "HI", "Pacific/Honolulu", "21.44472", "-157.83778",

            // Alaska

            "College", "US", "AK", "America/Anchorage", "64.85694", "-147.80278",
            "Eagle River", "US", "AK", "America/Anchorage", "61.32139", "-149.56778",
            "Fairbanks", "US", "AK", "America/Anchorage", "64.83778", "-147.71639",
            "Gateway", "US", "AK", "America/Anchorage", "61.57278", "-149.24083",
            "Homer", "US", "AK", "America/Anchorage", "59.64250", "-151.54940",
            "Kalifornsky", "US", "AK", "America/Anchorage", "60.41833", "-151.29000",
            "Kenai", "US", "AK", "America/Anchorage", "60.55444", "-151.25833",
            "Kodiak", "US", "AK", "America/Anchorage", "57.79000", "-152.40722",
            "Meadow Lakes", "US", "AK", "America/Anchorage", "61.62472", "-149.60111",
            "Palmer", "US", "AK", "America/Anchorage", "61.59972", "-149.11278",
            "Sterling", "US", "AK", "America/Anchorage", "60.53722", "-150.76472",
            "Tanaina", "US", "AK", "America/Anchorage", "61.62694", "-149.42806",
            "Wasilla", "US", "AK", "America/Anchorage", "61.58139", "-149.43944",
            "Anchorage", "US", "AK", "America/Anchorage", "61.21806", "-149.90028",
            "Badger", "US", "AK", "America/Anchorage", "64.80000", "-147.53333",
            "Bethel", "US", "AK", "America/Anchorage", "60.79222", "-161.75583",

            // Various states

            "Milton", "US", "GA", "America/New_York", "34.13216", "-84.30067",
            "Johns Creek", "US", "GA", "America/New_York", "34.02893", "-84.19858",
            "Helena-West Helena", "US", "AR", "America/Chicago", "34.5291", "-90.59",
            "Cutler Bay", "US", "FL", "America/New_York", "25.5783", "-80.3377",
            "Alafaya", "US", "FL", "America/New_York", "28.5641", "-81.2114",
            "St Johnsbury", "US", "VT", "America/New_York", "44.42526", "-72.01512",
            "Village of Campton Hills", "US", "IL", "America/Chicago", "41.9366", "-88.3975",
            "Fort Bragg", "US", "NC", "America/New_York", "35.139", "-79.00603",
            "City of Milford (balance)", "US", "CT", "America/New_York", "41.22374", "-73.06164",
            "Butte-Silver Bow (Balance)", "US", "MT", "America/Denver", "45.90194", "-112.65708",
            "City of Sammamish", "US", "WA", "America/Los_Angeles", "47.60444", "-122.03768",
            "Silver Firs", "US", "WA", "America/Los_Angeles", "47.86602", "-122.15510",
            "Verde Village", "US", "AZ", "America/Phoenix", "34.7105", "-112.01152",
            "Vineyard", "US", "CA", "America/Los_Angeles", "38.46449", "-121.34692",
            "Conning Towers-Nautilus Park", "US", "CT", "America/New_York", "41.38548", "-72.06877",
            "Simsbury Center", "US", "CT", "America/New_York", "41.88088", "-72.81116",
            "Wallingford Center", "US", "CT", "America/New_York", "41.44987", "-72.81892",
            "Newport East", "US", "RI", "America/New_York", "41.51579", "-71.28752",
            "Wakefield-Peacedale", "US", "RI", "America/New_York", "41.44606", "-71.50040",
            "Mansfield Center", "US", "MA", "America/New_York", "42.02262", "-71.21808",
            "Middleborough Center", "US", "MA", "America/New_York", "41.8946", "-70.92618",
            "Branford Center", "US", "CT", "America/New_York", "41.27738", "-72.81511",
            "Cheshire Village", "US", "CT", "America/New_York", "41.5026", "-72.89952",
            "Fort Belvoir", "US", "VA", "America/New_York", "38.7119", "-77.14589",
            "Fort Drum", "US", "NY", "America/New_York", "44.05843", "-75.76189",
            "Fort Meade", "US", "MD", "America/New_York", "39.10815", "-76.74323",
            "Ashton-Sandy Spring", "US", "MD", "America/New_York", "39.14976", "-77.00504",
            "Bel Air North", "US", "MD", "America/New_York", "39.55429", "-76.37309",
            "Bel Air South", "US", "MD", "America/New_York", "39.50506", "-76.31977",
            "Carmel Hamlet", "US", "NY", "America/New_York", "41.41485", "-73.68524",
            "Carnot-Moon", "US", "PA", "America/New_York", "40.51856", "-80.21736",
            "Moorestown-Lenola", "US", "NJ", "America/New_York", "39.96591", "-74.96441",
            "Mount Vernon", "US", "VA", "America/New_York", "38.71919", "-77.10726",
            "Northwest Harborcreek", "US", "PA", "America/New_York", "42.14944", "-79.99463",
            "Leisure World", "US", "MD", "America/New_York", "39.1023", "-77.06898",
            "Fountainhead-Orchard Hills", "US", "MD", "America/New_York", "39.68636", "-77.71901",
            "Glens Falls North", "US", "NY", "America/New_York", "43.33506", "-73.68251",
            "Holiday City-Berkeley", "US", "NJ", "America/New_York", "39.9638", "-74.27803",
            "Homeacre-Lyndora", "US", "PA", "America/New_York", "40.87206", "-79.9206",
            "Jefferson Valley-Yorktown", "US", "NY", "America/New_York", "41.31797", "-73.80066",
            "Setauket-East Setauket", "US", "NY", "America/New_York", "40.93064", "-73.10179",
            "Shanor-Northvue", "US", "PA", "America/New_York", "40.91045", "-79.91562",
            "South Park Township", "US", "PA", "America/New_York", "40.29864", "-79.99405",
            "Tonawanda", "US", "NY", "America/New_York", "42.98499", "-78.87798",
            "Village Green-Green Ridge", "US", "PA", "America/New_York", "39.86363", "-75.42548",
            "Fort Leonard Wood", "US", "MO", "America/Chicago", "37.70573", "-92.15717",
            "Fort Riley North", "US", "KS", "America/Chicago", "39.11081", "-96.81392",
            "Grissom Air Force Base", "US", "IN", "America/Indiana/Indianapolis", "40.65753", "-86.14755",
            "Minot Air Force Base", "US", "ND", "America/Chicago", "48.42087", "-101.33914",
            "Montrose-Ghent", "US", "OH", "America/New_York", "41.1538", "-81.64378",
            "Champion Heights", "US", "OH", "America/New_York", "41.28999", "-80.84595",
            "Comstock Northwest", "US", "MI", "America/Detroit", "42.32182", "-85.51759",
            "West Bloomfield Township", "US", "MI", "America/Detroit", "42.56891", "-83.38356",
            "East Lake-Orient Park", "US", "FL", "America/New_York", "27.98269", "-82.37878",
            "Fort Campbell North", "US", "KY", "America/Chicago", "36.65429", "-87.46056",
            "Fort Knox", "US", "KY", "America/New_York", "37.89113", "-85.96363",
            "Fort Pierce North", "US", "FL", "America/New_York", "27.47364", "-80.35930",
            "Fort Pierce South", "US", "FL", "America/New_York", "27.40962", "-80.35483",
            "Fort Polk South", "US", "LA", "America/Chicago", "31.05110", "-93.21578",
            "Four Corners", "US", "FL", "America/New_York", "28.33287", "-81.64738",
            "Greater Northdale", "US", "FL", "America/New_York", "28.10545", "-82.52594",
            "Hutchinson Island South", "US", "FL", "America/New_York", "27.29949", "-80.22045",
            "Inverness Highlands South", "US", "FL", "America/New_York", "28.80055", "-82.33710",
            "Bellair-Meadowbrook Terrace", "US", "FL", "America/New_York", "30.17881", "-81.74341",
            "Candler-McAfee", "US", "GA", "America/New_York", "33.72672", "-84.27246",
            "Cocoa West", "US", "FL", "America/New_York", "28.35942", "-80.77109",
            "Samsula-Spruce Creek", "US", "FL", "America/New_York", "29.04932", "-81.06192",
            "Southeast Arcadia", "US", "FL", "America/New_York", "27.18629", "-81.85210",
            "University", "US", "FL", "America/New_York", "28.07389", "-82.43902",
            "Vero Beach South", "US", "FL", "America/New_York", "27.61638", "-80.41308",
            "Zephyrhills South", "US", "FL", "America/New_York", "28.21492", "-82.18873",
            "Zephyrhills West", "US", "FL", "America/New_York", "28.23081", "-82.20556",
            "Kendall West", "US", "FL", "America/New_York", "25.70650", "-80.43880",
            "Lake Murray of Richland", "US", "SC", "America/New_York", "34.12048", "-81.26450",
            "Lake Norman of Catawba", "US", "NC", "America/New_York", "35.58043", "-81.01654",
            "Nassau Village-Ratliff", "US", "FL", "America/New_York", "30.51111", "-81.80925",
            "New Port Richey East", "US", "FL", "America/New_York", "28.26027", "-82.69261",
            "North Weeki Wachee", "US", "FL", "America/New_York", "28.55014", "-82.55888",
            "Oak Grove", "US", "SC", "America/New_York", "33.98090", "-81.14286",
            "Palm River-Clair Mel", "US", "FL", "America/New_York", "27.92386", "-82.37939",
            "Clarkston Heights-Vineland", "US", "WA", "America/Los_Angeles", "46.38742", "-117.08300",
            "Air Force Academy", "US", "CO", "America/Denver", "38.99425", "-104.86375",
            "Arden-Arcade", "US", "CA", "America/Los_Angeles", "38.60250", "-121.37854",
            "Bangor Trident Base", "US", "WA", "America/Los_Angeles", "47.72274", "-122.71446",
            "Village of Oak Creek (Big Park)", "US", "AZ", "America/Phoenix", "34.78090",
            "-111.76227",
            "Bonadelle Ranchos-Madera Ranchos", "US", "CA", "America/Los_Angeles", "36.98467",
            "-119.87463",
            "Bret Harte", "US", "CA", "America/Los_Angeles", "37.60207", "-121.00519",
            "Bryn Mawr-Skyway", "US", "WA", "America/Los_Angeles", "47.49430", "-122.24092",
            "Camp Pendleton North", "US", "CA", "America/Los_Angeles", "33.31465", "-117.31603",
            "Camp Pendleton South", "US", "CA", "America/Los_Angeles", "33.22844", "-117.37929",
            "Casa de Oro-Mount Helix", "US", "CA", "America/Los_Angeles", "32.76397",
            "-116.96877",
            "Lucas Valley-Marinwood", "US", "CA", "America/Los_Angeles", "38.04011", "-122.57550",
            "Florence-Graham", "US", "CA", "America/Los_Angeles", "33.96772", "-118.24438",
            "Fort Bliss", "US", "TX", "America/Denver", "31.81357", "-106.41224",
            "Fort Hood", "US", "TX", "America/Chicago", "31.13489", "-97.77561",
            "Fort Lewis", "US", "WA", "America/Los_Angeles", "47.10787", "-122.57694",
            "Garden Home-Whitford", "US", "OR", "America/Los_Angeles", "45.46400", "-122.75891",
            "Gunbarrel", "US", "CO", "America/Denver", "40.06335", "-105.17107",
            "Helena Valley Southeast", "US", "MT", "America/Denver", "46.61527", "-111.92156",
            "Helena Valley West Central", "US", "MT", "America/Denver", "46.66291", "-112.06044",
            "Hilmar-Irwin", "US", "CA", "America/Los_Angeles", "37.40454", "-120.85042",
            "Inglewood-Finn Hill", "US", "WA", "America/Los_Angeles", "47.72049", "-122.23167",
            "La Crescenta-Montrose", "US", "CA", "America/Los_Angeles", "34.23216",
            "-118.23529",
            "Lackland Air Force Base", "US", "TX", "America/Chicago", "29.38663", "-98.61797",
            "Lake Morton-Berrydale", "US", "WA", "America/Los_Angeles", "47.33251", "-122.10286",
            "Lakeland North", "US", "WA", "America/Los_Angeles", "47.33343", "-122.27695",
            "Lakeland South", "US", "WA", "America/Los_Angeles", "47.27843", "-122.28326",
            "Larkfield-Wikiup", "US", "CA", "America/Los_Angeles", "38.51342", "-122.75094",
            "Lemoore Station", "US", "CA", "America/Los_Angeles", "36.26326", "-119.90476",
            "East Hill-Meridian", "US", "WA", "America/Los_Angeles", "47.41052", "-122.17369",
            "Sierra Vista Southeast", "US", "AZ", "America/Phoenix", "31.45385", "-110.21637",
            "New Kingman-Butler", "US", "AZ", "America/Phoenix", "35.26504", "-114.03226",
            "Oatfield", "US", "OR", "America/Los_Angeles", "45.41418", "-122.60007",
            "Oroville East", "US", "CA", "America/Los_Angeles", "39.51126", "-121.47519",
            "Otis Orchards-East Farms", "US", "WA", "America/Los_Angeles", "47.70988",
            "-117.07975",
            "Roseburg North", "US", "OR", "America/Los_Angeles", "43.26452", "-123.30331",
            "Security-Widefield", "US", "CO", "America/Denver", "38.74728", "-104.71439",
            "Union Hill-Novelty Hill", "US", "WA", "America/Los_Angeles", "47.67887", "-122.02833",
            "Valencia West", "US", "AZ", "America/Phoenix", "32.13238", "-111.11414",
            "View Park-Windsor Hills", "US", "CA", "America/Los_Angeles", "33.99551", "-118.34835",
            "West Clarkston-Highland", "US", "WA", "America/Los_Angeles", "46.40287",
            "-117.06395",
            "West Haven-Sylvan", "US", "OR", "America/Los_Angeles", "45.51613", "-122.76809",
            "West Modesto", "US", "CA", "America/Los_Angeles", "37.61754", "-121.03914",
            "West Side Highway", "US", "WA", "America/Los_Angeles", "46.18399", "-122.91715",
            "West Whittier-Los Nietos", "US", "CA", "America/Los_Angeles", "33.97600",
            "-118.06909",
            "Summerlin South", "US", "NV", "America/Los_Angeles", "36.11708", "-115.33001",
            "Tamalpais-Homestead Valley", "US", "CA", "America/Los_Angeles", "37.87834",
            "-122.53625",
            "Tanglewilde-Thompson Place", "US", "WA", "America/Los_Angeles", "47.05116",
            "-122.78081",
            "Haiku-Pauwela", "US", "HI", "Pacific/Honolulu", "20.92187", "-156.30508",
            "Hickam Field", "US", "HI", "Pacific/Honolulu", "21.33967", "-157.96018",
            "Marine Corps Base Hawaii - MCBH", "US", "HI", "Pacific/Honolulu", "21.44336",
            "-157.74981",
            "Makakilo", "US", "HI", "Pacific/Honolulu", "21.35237", "-158.08655",
            "Napili-Honokowai", "US", "HI", "Pacific/Honolulu", "20.97533", "-156.67826",
            "Schofield Barracks", "US", "HI", "Pacific/Honolulu", "21.49837", "-158.06515",
            "Royal Kunia", "US", "HI", "Pacific/Honolulu", "21.39392", "-158.02670",
            "Waihee-Waiehu", "US", "HI", "Pacific/Honolulu", "20.92494", "-156.50758",
            "Wailua Homesteads", "US", "HI", "Pacific/Honolulu", "22.06480", "-159.38476",
            "Knik-Fairview", "US", "AK", "America/Anchorage", "61.51262", "-149.60012",
            "Lakes", "US", "AK", "America/Anchorage", "61.60713", "-149.30861",
            "San Tan Valley", "US", "AZ", "America/Phoenix", "33.19110", "-111.52800",
            "Woodlake", "US", "VA", "America/New_York", "37.42106", "-77.67931",
            "Dove Valley", "US", "CO", "America/Denver", "39.57771", "-104.82940",
            "Enchanted Hills", "US", "NM", "America/Denver", "35.33676", "-106.59296",
            "West Hills", "US", "CA", "America/Los_Angeles", "34.19731", "-118.64398",
            "Oak Hill", "US", "VA", "America/New_York", "38.92580", "-77.40156",
            "West Greenwich", "US", "RI", "America/New_York", "41.637", "-71.66004",
            "Bridgewater", "US", "NJ", "America/New_York", "40.60079", "-74.64815",
            "Warren Township", "US", "NJ", "America/New_York", "40.60822", "-74.51803",
            "Castle Pines North", "US", "CO", "America/Denver", "39.47174", "-104.89482",
            "Fairfield Heights", "US", "IN", "America/Indiana/Indianapolis", "39.82861",
            "-86.38224",
            "Notre Dame", "US", "IN", "America/Indiana/Indianapolis", "41.70019", "-86.23793",
            "Randolph", "US", "NJ", "America/New_York", "40.84829", "-74.58148",
            "Elmendorf Air Force Base", "US", "AK", "America/Anchorage", "61.25703",
            "-149.63139",
            "Hot Springs National Park", "US", "AR", "America/Chicago", "34.5317", "-93.06377",
            "Dixiana", "US", "AL", "America/Chicago", "33.74021", "-86.64938",
            "Cranberry Township", "US", "PA", "America/New_York", "40.68496", "-80.10714",
            "Silver Lake", "US", "CA", "America/Los_Angeles", "34.08668", "-118.27023",
            "Echo Park", "US", "CA", "America/Los_Angeles", "34.07808", "-118.26066",
    };

    /**
     * Builds one Geolocation per six-string record, in the order the records appear in the table.
     * The list holds locationData.length / 6 entries, and duplicate descriptions are kept as
     * separate entries. All parsing and time zone lookup happens here, not when the class is
     * loaded, so any malformed record makes this call throw rather than stopping the class from
     * loading. When that happens the exception propagates and no partial list is returned. Calling
     * it twice repeats all the parsing and lookups and gives two separate lists with equal
     * contents.
     */
    static List<Geolocation> buildGeolocations() {
        // A new ArrayList is created on every call, so a caller can add, remove or sort entries
        // without changing what later calls return. The list starts with the default capacity and
        // grows as records are added. That is enough here, because the table size is fixed and the
        // list is built only once per call. If the table were empty the loop would not run, and an
        // empty list would be returned.
        List<Geolocation> list = new ArrayList<>();
        // The for statement has no update clause on purpose. The six reads in the body each
        // advance i by one, so i moves forward exactly six per record and ends at
        // locationData.length. If the length were not a multiple of six, the last, incomplete
        // record would read past the end and throw ArrayIndexOutOfBoundsException. For example, a
        // length of 14 would give two full records at indices 0 to 11, then read 12 and 13, then
        // fail at index 14.
        for (int i = 0; i < locationData.length; ) {
            // Postfix i++ reads the current slot before advancing, so this gets the record's first
            // string, its description. That is "Fife" when i is 0. These six reads must stay in
            // the same order as the columns of the table. All four text fields are Strings, so
            // swapping two of these lines would still compile and run, but would put the wrong
            // values into the wrong fields without any error.
            String description = locationData[i++];
            // Second column of the record, the country code, at index 6k + 1. It is copied as it
            // is, without any check or conversion. In every record shown it is "US", but the code
            // does not depend on that value. Any string at this position, including one of a
            // different length or case, is passed on to the Geolocation constructor unchanged.
            String country = locationData[i++];
            // Third column, at index 6k + 2, the two-letter state code such as "WA", "WY" or "HI".
            // The table comments group records by state, but the records under "Various states"
            // mix many codes, and later WA and HI entries appear there again. So the position of a
            // record in the array says nothing about its state. Only this field tells the state.
            String stateProvince = locationData[i++];
            // Fourth column, at index 6k + 3, an IANA time zone identifier such as
            // "America/Los_Angeles" or "America/Indiana/Indianapolis". It is read as a plain
            // string here and only resolved in the constructor call below. A misspelled identifier
            // therefore gets past this line and fails only when it is resolved there.
            String timeZoneName = locationData[i++];
            // Fifth column, at index 6k + 4. Double.parseDouble turns the decimal text into a
            // double, so "47.23927" becomes 47.23927. It accepts values with fewer digits, such as
            // "34.5291" or "35.139", in the same way. It ignores leading and trailing whitespace.
            // A string that is not a number throws NumberFormatException, which ends the whole
            // build.
            double latitude = Double.parseDouble(locationData[i++]);
            // Sixth and last column, at index 6k + 5. After this read, i points at the start of
            // the next record, for example index 6 after the Fife record. The table writes these
            // values with a leading minus, so "-122.35707" parses to -122.35707. Shorter forms
            // like "-90.59" parse the same way. Parsing errors behave just as they do for the
            // latitude.
            double longitude = Double.parseDouble(locationData[i++]);
            // The constructor arguments follow the column order, except that the zone name is
            // turned into a DateTimeZone object first. DateTimeZone.forID throws
            // IllegalArgumentException for an identifier it does not recognise, so one bad zone
            // string stops the whole list from being built. Because of that, every identifier in
            // the table must be one the Joda-Time zone data knows. The Geolocation is created and
            // added in the same step, so a record only enters the list after all of its fields
            // have parsed.
            list.add(new Geolocation(description, country, stateProvince,
                    DateTimeZone.forID(timeZoneName), latitude, longitude));
        }
        // Returns the filled list. Its order matches the table, so index n in the list is the
        // record that starts at array index 6n. For example, list index 1 is "Finley", read from
        // array indices 6 to 11. Records with the same description stay as separate entries,
        // because nothing in the loop merges or filters them.
        return list;
    }
}
