<?xml version="1.0" encoding="UTF-8"?>
<!-- JavaHelp 2 help set of the LDAP directory browser. -->
<helpset version="2.0">
  <title>Directory Browser Help</title>
  <maps>
    <homeID>top</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
