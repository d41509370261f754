/*
 * Builds VAST 4.1 XML strings for the tests. Every tracking, media and resource URL is base plus a
 * path, so requests land on the test server and appear in its request log. inline is a complete ad
 * with one linear creative, one companion creative and one extension. wrapper points at another
 * VAST through VASTAdTagURI and adds its own trackers. pod joins two inline ads, with sequence
 * attributes, into one document. Tests make variants by string replacement on these outputs, so
 * the exact text of parts such as the companion StaticResource or the 3000 kbps media URL is
 * relied on elsewhere.
 */
package com.naver.ads.video

/** VAST documents the tests serve, their URLs pointing at [base] (a TestServer). */
object Vasts {
    /**
     * id appears in the Ad id, the title, the creative ids and the impression, start and complete
     * URLs, so the two ads of a pod can be told apart by their pings. sequence is raw attribute
     * text with its own leading space. mediaType sets the type of the 3000, 500 and 1500 kbps
     * files only, and the 800 kbps file stays video/x-flv. The linear runs 10 s and is skippable
     * at 2 s. Its AdChoices icon shows from 1 s for 5 s. Macros such as [ERRORCODE] and [REASON]
     * are left for the SDK to fill when pinging.
     */
    fun inline(base: String, id: String = "ad-1", sequence: String = "", mediaType: String = "video/mp4") = """
        <VAST version="4.1">
          <Ad id="$id"$sequence>
            <InLine>
              <AdSystem version="1">Test</AdSystem>
              <AdTitle>Title $id</AdTitle>
              <Impression><![CDATA[$base/impression?ad=$id&ua=[DEVICEUA]]]></Impression>
              <Error><![CDATA[$base/error?code=[ERRORCODE]]]></Error>
              <ViewableImpression><Viewable><![CDATA[$base/viewable]]></Viewable></ViewableImpression>
              <AdVerifications>
                <Verification vendor="vendor.example">
                  <JavaScriptResource apiFramework="omid" browserOptional="true"><![CDATA[$base/omid.js]]></JavaScriptResource>
                  <TrackingEvents>
                    <Tracking event="verificationNotExecuted"><![CDATA[$base/notexecuted?reason=[REASON]]]></Tracking>
                  </TrackingEvents>
                </Verification>
              </AdVerifications>
              <Creatives>
                <Creative id="c-$id">
                  <Linear skipoffset="00:00:02">
                    <Duration>00:00:10.000</Duration>
                    <TrackingEvents>
                      <Tracking event="creativeView"><![CDATA[$base/creativeView]]></Tracking>
                      <Tracking event="start"><![CDATA[$base/start?ad=$id]]></Tracking>
                      <Tracking event="firstQuartile"><![CDATA[$base/firstQuartile]]></Tracking>
                      <Tracking event="midpoint"><![CDATA[$base/midpoint]]></Tracking>
                      <Tracking event="thirdQuartile"><![CDATA[$base/thirdQuartile]]></Tracking>
                      <Tracking event="complete"><![CDATA[$base/complete?ad=$id]]></Tracking>
                      <Tracking event="progress" offset="00:00:01"><![CDATA[$base/progress?at=[ADPLAYHEAD]]]></Tracking>
                      <Tracking event="pause"><![CDATA[$base/pause]]></Tracking>
                      <Tracking event="resume"><![CDATA[$base/resume]]></Tracking>
                      <Tracking event="mute"><![CDATA[$base/mute]]></Tracking>
                      <Tracking event="unmute"><![CDATA[$base/unmute]]></Tracking>
                    </TrackingEvents>
                    <VideoClicks>
                      <ClickThrough><![CDATA[https://advertiser.example/landing]]></ClickThrough>
                      <ClickTracking><![CDATA[$base/click]]></ClickTracking>
                    </VideoClicks>
                    <MediaFiles>
                      <MediaFile delivery="progressive" type="$mediaType" bitrate="3000" width="1280" height="720"><![CDATA[$base/media-3000.mp4]]></MediaFile>
                      <MediaFile delivery="progressive" type="$mediaType" bitrate="500" width="640" height="360"><![CDATA[$base/media-500.mp4]]></MediaFile>
                      <MediaFile delivery="progressive" type="$mediaType" bitrate="1500" width="960" height="540"><![CDATA[$base/media-1500.mp4]]></MediaFile>
                      <MediaFile delivery="progressive" type="video/x-flv" bitrate="800" width="640" height="360"><![CDATA[$base/media.flv]]></MediaFile>
                    </MediaFiles>
                    <Icons>
                      <Icon program="AdChoices" width="20" height="20" xPosition="right" yPosition="top" duration="00:00:05" offset="00:00:01">
                        <StaticResource creativeType="image/png"><![CDATA[$base/adchoices.png]]></StaticResource>
                        <IconClicks>
                          <IconClickThrough><![CDATA[https://privacy.example]]></IconClickThrough>
                          <IconClickTracking><![CDATA[$base/iconclick]]></IconClickTracking>
                        </IconClicks>
                        <IconViewTracking><![CDATA[$base/iconview]]></IconViewTracking>
                      </Icon>
                    </Icons>
                  </Linear>
                </Creative>
                <Creative id="companion-$id">
                  <CompanionAds>
                    <Companion width="300" height="250">
                      <StaticResource creativeType="image/png"><![CDATA[$base/companion.png]]></StaticResource>
                      <TrackingEvents><Tracking event="creativeView"><![CDATA[$base/companionView]]></Tracking></TrackingEvents>
                      <CompanionClickThrough><![CDATA[https://advertiser.example/companion]]></CompanionClickThrough>
                      <CompanionClickTracking><![CDATA[$base/companionClick]]></CompanionClickTracking>
                    </Companion>
                  </CompanionAds>
                </Creative>
              </Creatives>
              <Extensions><Extension type="test"><Value>1</Value></Extension></Extensions>
            </InLine>
          </Ad>
        </VAST>
    """.trimIndent()

    /**
     * The wrapper has no Duration, media, verifications or ViewableImpression, so after merging
     * these come from the inline ad alone. Its impression, error, start and click URLs are added
     * to the inline's. Passing its own URL as next makes an endless chain, which is how /loop.xml
     * is built.
     */
    fun wrapper(base: String, next: String) = """
        <VAST version="4.1">
          <Ad id="wrapper">
            <Wrapper>
              <AdSystem>Wrapper</AdSystem>
              <VASTAdTagURI><![CDATA[$next]]></VASTAdTagURI>
              <Impression><![CDATA[$base/wrapper-impression]]></Impression>
              <Error><![CDATA[$base/wrapper-error?code=[ERRORCODE]]]></Error>
              <Creatives>
                <Creative>
                  <Linear>
                    <TrackingEvents><Tracking event="start"><![CDATA[$base/wrapper-start]]></Tracking></TrackingEvents>
                    <VideoClicks><ClickTracking><![CDATA[$base/wrapper-click]]></ClickTracking></VideoClicks>
                  </Linear>
                </Creative>
              </Creatives>
            </Wrapper>
          </Ad>
        </VAST>
    """.trimIndent()

    /**
     * Takes the text of each inline document between the opening VAST tag and the last closing
     * tag, which is its single Ad, and places both inside one VAST: first with sequence 1, then
     * second with sequence 2. substringAfter depends on inline starting with exactly <VAST
     * version="4.1">.
     */
    fun pod(base: String) = """
        <VAST version="4.1">
        ${inline(base, "first", " sequence=\"1\"").substringAfter("<VAST version=\"4.1\">").substringBeforeLast("</VAST>")}
        ${inline(base, "second", " sequence=\"2\"").substringAfter("<VAST version=\"4.1\">").substringBeforeLast("</VAST>")}
        </VAST>
    """.trimIndent()
}
