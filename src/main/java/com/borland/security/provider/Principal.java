package com.borland.security.provider;

import com.borland.security.provider.authn.VisiPrincipal;

/**
 * A principal of this provider: a name, its attributes and its encoded form.
 */
public interface Principal extends VisiPrincipal
{
}
