package com.borland.security.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.ATS.Assertion;
import com.borland.security.provider.ATS.PrivilegeAttributes;
import com.borland.security.provider.ATS.PrivilegeAttributesHelper;
import com.borland.security.support.gatekeeper.PeerInfo;
import com.borland.security.support.gatekeeper.PeerInfoHelper;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Each IDL struct through its helper: CDR stream, both kinds of Any, and its TypeCode. */
class IdlTypesTest {
  static final ORB orb = ORB.init(new String[0], null);

  static <T> void roundTrip(T value, BiConsumer<OutputStream, T> write, Function<InputStream, T> read,
                            BiConsumer<Any, T> insert, Function<Any, T> extract, Supplier<TypeCode> type,
                            String id) throws Exception {
    OutputStream out = orb.create_output_stream();
    write.accept(out, value);
    assertEquals(value, read.apply(out.create_input_stream()));

    Any plain = orb.create_any();
    insert.accept(plain, value);
    assertEquals(value, extract.apply(plain));
    Any host = new com.mivotro.vbroker.CORBA.Any(orb.create_any());
    insert.accept(host, value);
    assertEquals(value, extract.apply(host));

    assertEquals(TCKind.tk_struct, type.get().kind());
    assertEquals(id, type.get().id());
  }

  @Test
  void vaultTypesRoundTrip() throws Exception {
    RunAsIdentity runAs = new RunAsIdentity("admin", new byte[] {1, 2, 3});
    SystemIdentity system = new SystemIdentity(new byte[] {9, 8});
    VaultEntry entry = new VaultEntry(RUNAS_IDENTITY.value, new byte[] {5});
    Vault vault = new Vault(new byte[] {'V', 'L', 'T'}, (short) 2,
        new VaultEntry[] {entry, new VaultEntry(SYSTEM_IDENTITY.value, new byte[] {6, 7})});

    roundTrip(runAs, RunAsIdentityHelper::write, RunAsIdentityHelper::read, RunAsIdentityHelper::insert,
        RunAsIdentityHelper::extract, RunAsIdentityHelper::type, RunAsIdentityHelper.id());
    roundTrip(system, SystemIdentityHelper::write, SystemIdentityHelper::read, SystemIdentityHelper::insert,
        SystemIdentityHelper::extract, SystemIdentityHelper::type, SystemIdentityHelper.id());
    roundTrip(entry, VaultEntryHelper::write, VaultEntryHelper::read, VaultEntryHelper::insert,
        VaultEntryHelper::extract, VaultEntryHelper::type, VaultEntryHelper.id());
    roundTrip(vault, VaultHelper::write, VaultHelper::read, VaultHelper::insert, VaultHelper::extract,
        VaultHelper::type, VaultHelper.id());
    assertNotEquals(vault, new Vault(new byte[] {'V', 'L', 'T'}, (short) 3, vault.entries));
  }

  @Test
  void privilegeAttributesRoundTrip() throws Exception {
    PrivilegeAttributes pa = new PrivilegeAttributes(new byte[] {1, 2}, (short) 1, "alice",
        new Assertion[] {new Assertion("group", new String[] {"staff", "admin"}), new Assertion("dn", new String[0])});
    roundTrip(pa, PrivilegeAttributesHelper::write, PrivilegeAttributesHelper::read,
        PrivilegeAttributesHelper::insert, PrivilegeAttributesHelper::extract, PrivilegeAttributesHelper::type,
        PrivilegeAttributesHelper.id());
  }

  @Test
  void peerInfoRoundTrip() throws Exception {
    PeerInfo peer = new PeerInfo(new byte[] {3, 1}, 1, 2, 3, (short) 4, "localhost", 4443);
    roundTrip(peer, PeerInfoHelper::write, PeerInfoHelper::read, PeerInfoHelper::insert, PeerInfoHelper::extract,
        PeerInfoHelper::type, PeerInfoHelper.id());
    assertTrue(PeerInfoHelper.type().member_count() >= 7);
  }
}
