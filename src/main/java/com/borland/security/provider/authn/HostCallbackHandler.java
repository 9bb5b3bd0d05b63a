package com.borland.security.provider.authn;

/**
 * The callback handler of this host's console: the prompts are answered on the terminal or
 * through piped input.
 */
public class HostCallbackHandler extends CmdLineCallbackHandler
{
}
