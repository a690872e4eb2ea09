/*
 * Extends Spring's Hibernate annotation session factory bean so that the configured annotated
 * classes are followed by the classes in ServerConfig.MipPluginVoList, and Hibernate maps the
 * plugin entity classes as well.
 */
package com.calvolia.mip.plugin.web;

import com.calvolia.mip.config.ServerConfig;

import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

public class AnnotationSessionFactoryBeanExt extends AnnotationSessionFactoryBean {
	@Override
	public void setAnnotatedClasses(Class[] annotatedClasses) {
		// For example, 3 configured classes and 2 plugin classes give a 5-slot array, with the
		// plugin classes at indexes 3 and 4.
		Class[] annotatedClassesPrepare = new Class[annotatedClasses.length+ServerConfig.MipPluginVoList.size()];
		System.arraycopy(annotatedClasses, 0, annotatedClassesPrepare, 0, annotatedClasses.length);
		for(int i=0;i<ServerConfig.MipPluginVoList.size();i++){
			annotatedClassesPrepare[annotatedClasses.length+i] = ServerConfig.MipPluginVoList.get(i);
		}
		super.setAnnotatedClasses(annotatedClassesPrepare);
	}

}
