<?xml version="1.0" encoding="UTF-8"?>
<!-- WAP 1.1 (WML) deck from the MSC page the gateway resolved (OutUtil.outWap): the application list (apps), an
     application page (msc: text, a, item, br, p, input, select; a login page posts action=login; an image view
     shows the image of its page), a server message (servermsg) or an error (error). Links and posts go to
     /wap/m.do. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="utf-8" indent="no"/>

	<xsl:template match="/">
		<wml>
			<card id="main">
				<xsl:attribute name="title">
					<xsl:choose>
						<xsl:when test="/apps">Applications</xsl:when>
						<xsl:when test="/*/@title"><xsl:value-of select="/*/@title"/></xsl:when>
						<xsl:otherwise>WAP</xsl:otherwise>
					</xsl:choose>
				</xsl:attribute>
				<p><xsl:apply-templates select="*"/></p>
			</card>
		</wml>
	</xsl:template>

	<xsl:template match="apps">
		<xsl:for-each select="app">
			<a href="/wap/m.do?appid={@appid}&amp;wap=wap11"><xsl:value-of select="@appName"/></a><br/>
		</xsl:for-each>
		<xsl:if test="not(app)">No application is installed.</xsl:if>
	</xsl:template>

	<xsl:template match="msc">
		<xsl:apply-templates select="body|image[position() = ../@page]"/>
		<xsl:choose>
			<xsl:when test="@isLogin = 'true'">
				<anchor>Login<go method="post" href="/wap/m.do">
					<postfield name="action" value="login"/>
					<postfield name="_MSC_CMD_" value="USR"/>
					<postfield name="appid" value="{@appid}"/>
					<xsl:for-each select=".//input[@name]"><postfield name="{@name}" value="$({@name})"/></xsl:for-each>
				</go></anchor><br/>
			</xsl:when>
			<xsl:when test=".//input or .//select">
				<anchor>OK<go method="post" href="/wap/m.do">
					<postfield name="_MSC_CMD_" value="QRY"/>
					<postfield name="action" value="{@action}"/>
					<xsl:for-each select=".//input[@name]|.//select[@name]"><postfield name="{@name}" value="$({@name})"/></xsl:for-each>
				</go></anchor><br/>
			</xsl:when>
		</xsl:choose>
		<xsl:if test="not(@isLogin = 'true')"><a href="/wap/m.do?action=gohome@wap">Home</a></xsl:if>
	</xsl:template>

	<xsl:template match="image">
		<img src="{@src}" width="{@width}" height="{@height}" alt="">
			<xsl:if test="@realWidth"><xsl:attribute name="width"><xsl:value-of select="@realWidth"/></xsl:attribute><xsl:attribute name="height"><xsl:value-of select="@realHeight"/></xsl:attribute></xsl:if>
		</img><br/>
		<a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}&amp;do=1">x2</a> |
		<a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}&amp;do=2">x1.5</a> |
		<a href="/wap/m.do?action=viewimage@wap&amp;page={../@page}">x1</a><br/>
		<a href="/wap/m.do?action=viewimage@wap&amp;page={../@pre}">Previous</a>
		| <xsl:value-of select="../@page"/>/<xsl:value-of select="../@count"/> |
		<a href="/wap/m.do?action=viewimage@wap&amp;page={../@next}">Next</a><br/>
	</xsl:template>

	<xsl:template match="body|login|group"><xsl:apply-templates/></xsl:template>
	<xsl:template match="text|p"><xsl:apply-templates/><br/></xsl:template>
	<xsl:template match="br"><br/></xsl:template>
	<xsl:template match="img"><img src="{@src}" alt="{@alt}"/></xsl:template>
	<xsl:template match="a"><a href="{@href}"><xsl:value-of select="."/><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="item"><a href="{@href}"><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="input[@type = 'hidden']"/>
	<xsl:template match="input">
		<xsl:value-of select="@caption"/><xsl:text> </xsl:text>
		<input name="{@name}" value="{@value}">
			<xsl:if test="@type = 'password'"><xsl:attribute name="type">password</xsl:attribute></xsl:if>
		</input><br/>
	</xsl:template>
	<xsl:template match="select">
		<xsl:value-of select="@caption"/><xsl:text> </xsl:text>
		<select name="{@name}">
			<xsl:for-each select="option"><option value="{@value}"><xsl:value-of select="."/></option></xsl:for-each>
		</select><br/>
	</xsl:template>

	<xsl:template match="servermsg">
		<xsl:value-of select="."/><br/>
		<xsl:choose>
			<xsl:when test="string(@action) != ''">
				<a href="/wap/m.do?action=script@wap&amp;cmd=execute&amp;script={@action}">OK</a><br/>
				<a href="/wap/m.do?action=script@wap&amp;cmd=cancel">Cancel</a>
			</xsl:when>
			<xsl:otherwise><a href="/wap/m.do?action=script@wap&amp;cmd=cancel">OK</a></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="error">
		<xsl:value-of select="."/><br/>
		<a href="/wap/m.do?action=index@wap">Back</a>
	</xsl:template>
</xsl:stylesheet>
