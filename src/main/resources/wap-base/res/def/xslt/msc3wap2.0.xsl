<?xml version="1.0" encoding="UTF-8"?>
<!-- WAP 2.0 (XHTML Mobile) page from the MSC page the gateway resolved (OutUtil.outWap): the application list
     (apps), an application page (msc: text, a, item, br, p, img, input, select; a login page posts action=login;
     an image view shows the image of its page), a server message (servermsg) or an error (error). Links and forms
     go to /wap/m.do. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="utf-8" indent="no"/>

	<xsl:template match="/">
		<html>
			<head>
				<title><xsl:call-template name="title"/></title>
				<link rel="stylesheet" type="text/css" href="/wap/m.do?action=getskin@wap&amp;skin=wap.css"/>
			</head>
			<body>
				<h1><xsl:call-template name="title"/></h1>
				<xsl:apply-templates select="*"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template name="title">
		<xsl:choose>
			<xsl:when test="/apps">Applications</xsl:when>
			<xsl:when test="/*/@title"><xsl:value-of select="/*/@title"/></xsl:when>
			<xsl:when test="/*/@appname"><xsl:value-of select="/*/@appname"/></xsl:when>
			<xsl:otherwise>WAP</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- the applications of the server -->
	<xsl:template match="apps">
		<ul class="apps">
			<xsl:for-each select="app">
				<li>
					<img src="/wap/m.do?action=getimg@wap&amp;img=res:plugins.png" alt=""/>
					<a href="/wap/m.do?appid={@appid}"><xsl:value-of select="@appName"/></a>
					<xsl:text> </xsl:text><xsl:value-of select="@appver"/>
				</li>
			</xsl:for-each>
		</ul>
		<xsl:if test="not(app)"><p>No application is installed.</p></xsl:if>
	</xsl:template>

	<!-- an application page -->
	<xsl:template match="msc">
		<xsl:choose>
			<xsl:when test="@isLogin = 'true'">
				<form method="post" action="/wap/m.do">
					<input type="hidden" name="action" value="login"/>
					<input type="hidden" name="_MSC_CMD_" value="USR"/>
					<input type="hidden" name="appid" value="{@appid}"/>
					<xsl:if test="@needRnd = 'true'">
						<input type="hidden" name="chkrnd" value="true"/>
						<p>Code: <input type="text" name="rnd"/></p>
					</xsl:if>
					<xsl:apply-templates select="body"/>
					<p><input type="submit" value="Login"/></p>
				</form>
			</xsl:when>
			<xsl:when test=".//input or .//select">
				<form method="post" action="/wap/m.do">
					<input type="hidden" name="_MSC_CMD_" value="QRY"/>
					<input type="hidden" name="action" value="{@action}"/>
					<xsl:apply-templates select="body"/>
					<p><input type="submit" value="OK"/></p>
				</form>
			</xsl:when>
			<xsl:otherwise><xsl:apply-templates select="body|image[position() = ../@page]"/></xsl:otherwise>
		</xsl:choose>
		<xsl:if test="@isHome = 'true'">
			<p><a href="/wap/m.do?action=index@wap&amp;logout=true">Logout</a></p>
		</xsl:if>
		<xsl:if test="not(@isHome = 'true') and not(@isLogin = 'true')">
			<p><a href="/wap/m.do?action=gohome@wap">Home</a></p>
		</xsl:if>
	</xsl:template>

	<!-- the image of an image view (WapImageViewUtil) at its zoomed size, its zoom and page links -->
	<xsl:template match="image">
		<p><img src="{@src}" width="{@width}" height="{@height}" alt="">
			<xsl:if test="@realWidth"><xsl:attribute name="width"><xsl:value-of select="@realWidth"/></xsl:attribute><xsl:attribute name="height"><xsl:value-of select="@realHeight"/></xsl:attribute></xsl:if>
		</img></p>
		<p><a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}&amp;do=1">x2</a> |
			<a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}&amp;do=2">x1.5</a> |
			<a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}">x1</a></p>
		<p><a href="/wap/m.do?action=viewimage@wap&amp;page={../@pre}">Previous</a>
			| <xsl:value-of select="../@page"/>/<xsl:value-of select="../@count"/> |
			<a href="/wap/m.do?action=viewimage@wap&amp;page={../@next}">Next</a></p>
	</xsl:template>

	<xsl:template match="body"><div><xsl:apply-templates/></div></xsl:template>
	<xsl:template match="login|group"><xsl:apply-templates/></xsl:template>
	<xsl:template match="text|p"><p><xsl:apply-templates/></p></xsl:template>
	<xsl:template match="br"><br/></xsl:template>
	<xsl:template match="img"><img src="{@src}" alt="{@alt}"/></xsl:template>
	<xsl:template match="a"><a href="{@href}"><xsl:value-of select="."/><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="item"><a href="{@href}"><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="input[@type = 'hidden']"><input type="hidden" name="{@name}" value="{@value}"/></xsl:template>
	<xsl:template match="input">
		<p>
			<xsl:value-of select="@caption"/>
			<xsl:text> </xsl:text>
			<xsl:choose>
				<xsl:when test="@type = 'password'"><input type="password" name="{@name}" value="{@value}"/></xsl:when>
				<xsl:otherwise><input type="text" name="{@name}" value="{@value}"/></xsl:otherwise>
			</xsl:choose>
		</p>
	</xsl:template>
	<xsl:template match="select">
		<p><xsl:value-of select="@caption"/><xsl:text> </xsl:text>
			<select name="{@name}">
				<xsl:for-each select="option"><option value="{@value}"><xsl:value-of select="."/></option></xsl:for-each>
			</select>
		</p>
	</xsl:template>

	<!-- a message of the server; its script (action) runs through script@wap -->
	<xsl:template match="servermsg">
		<p class="msg"><img src="/wap/m.do?action=getimg@wap&amp;img=res:{@icon}" alt=""/><xsl:text> </xsl:text><xsl:value-of select="."/></p>
		<xsl:choose>
			<xsl:when test="string(@action) != ''">
				<p><a href="/wap/m.do?action=script@wap&amp;cmd=execute&amp;script={@action}">OK</a></p>
				<p><a href="/wap/m.do?action=script@wap&amp;cmd=cancel">Cancel</a></p>
			</xsl:when>
			<xsl:otherwise><p><a href="/wap/m.do?action=script@wap&amp;cmd=cancel">OK</a></p></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="error">
		<p class="error"><xsl:value-of select="."/></p>
		<p><a href="/wap/m.do?action=index@wap">Back</a></p>
	</xsl:template>
</xsl:stylesheet>
