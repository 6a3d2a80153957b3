/*
 * Stand-in for the HTTP-DNS SDK and its server, which are not served. It resolves through the
 * system resolver and keeps a bounded cache of IPv4 answers.
 */
package com.alibaba.pdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DNSResolver {
    private static final DNSResolver INSTANCE = new DNSResolver();

    private int mMaxCacheSize = 100;
    private final Map<String, String> mCache = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > mMaxCacheSize;
        }
    };

    private DNSResolver() {
    }

    // The account, the schema and the speed-test port address the SDK's server, which this
    // stand-in does not reach; only IPv4 answers are given.
    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
    }

    public static void setEnableIPv6(boolean enable) {
    }

    public static void setSchemaType(String schemaType) {
    }

    public static void setSpeedPort(int port) {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxCacheSize(int maxCacheSize) {
        mMaxCacheSize = maxCacheSize;
    }

    /** Resolves each host ahead of use; qType "1" asks for IPv4 answers. */
    public void preLoadDomains(String qType, String[] hosts) {
        for (String host : hosts) {
            getIPV4ByHost(host);
        }
    }

    /** The host's IPv4 address, or null when it does not resolve to one. */
    public String getIPV4ByHost(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        synchronized (this) {
            String cached = mCache.get(host);
            if (cached != null) {
                return cached;
            }
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    synchronized (this) {
                        mCache.put(host, address.getHostAddress());
                    }
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException ignored) {
        }
        return null;
    }
}
