package no.talrimex.mobilkontroll.samsung;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Application level context
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppContext {

}
