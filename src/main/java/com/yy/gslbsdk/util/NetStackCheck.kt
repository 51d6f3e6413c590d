/*
 * Decides which IP stack the device has (IPv4 only, IPv6 only, both, or none) and caches the
 * result in currentNetStack. getNetworkIpStack tries three sources in order. First it reads the
 * active link's addresses by reflection on the connectivity service. Next it scans the addresses
 * on all network interfaces. Last it sends DNS A-record queries over UDP to two IPv4 and two IPv6
 * resolver addresses. Each later source runs only when the earlier one returned NONE, and
 * IPV4_ONLY is the final fallback. The DNS path builds a minimal query, sends it through query,
 * and parses the reply with decodeDNSMessage, skipDomainName and longToIp. localIpList and
 * realNetStack are shared object state with no synchronization.
 */
package com.yy.gslbsdk.util

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.util.Enumeration
import java.util.TreeSet

object NetStackCheck {
    private const val BUF_SIZE = 8192
    private const val TAG = "NetStackCheck"
    /**
     * Sorted set of the non-link-local addresses gathered by getIpStackFromLP. Nothing here clears
     * it, so it only grows, and the TreeSet drops duplicates.
     */
    val localIpList = TreeSet<String>()
    /**
     * Backing field for currentNetStack; null means no detection has stored a value yet.
     */
    private var realNetStack: IP? = null


    /**
     * Parses a DNS response from the start of the buffer and appends the IPv4 address of every A
     * answer to ipList. It skips ID, flags and QDCOUNT (6 bytes), reads ANCOUNT, and skips NSCOUNT
     * and ARCOUNT. It then skips one question's name, type and class, matching the single question
     * that encodeDNSMessage sends.
     */
    @Throws(IOException::class)
    private fun decodeDNSMessage(input: DataInputStream, ipList: MutableList<String>) {
        input.skip(2)
        input.skip(2)
        input.skip(2)
        val answerCounts: Short = input.readShort()
        input.skip(2)
        input.skip(2)
        skipDomainName(input)
        input.skip(2)
        input.skip(2)
        for (i in 0 until answerCounts) {
            // Peeks at the first byte of the answer name without consuming it; mark plus reset
            // rewinds the stream, so either skip starts at the name's first byte.
            input.mark(1)
            val first: Int = input.readByte().toInt()
            input.reset()
            // Top two bits 11 mark a compression pointer, which always takes two bytes, e.g.
            // 0xC00C; otherwise the name is a full label sequence.
            if (first and 0xC0 == 0xC0) {
                input.skip(2)
            } else {
                skipDomainName(input)
            }
            val type: Short = input.readShort()
            // 跳过 class(2字节) 和 TTL(4字节)
            input.skip(2)
            input.skip(4)
            val dataLen: Short = input.readShort()
            // Only type 1 (A) with 4-byte data is kept. Other records, e.g. type 28 with length
            // 16, are skipped by their length so the next record starts at the right offset.
            if (type.toInt() == 1 && dataLen.toInt() == 4) {
                // readInt yields a signed value, but longToIp masks each byte with 0xFF, so a
                // negative int still gives octets of 0 to 255.
                ipList.add(longToIp(input.readInt().toLong()))
            } else {
                input.skip(dataLen.toLong())
            }
        }
    }

    /**
     * 构建DNS查询报文（大端序）：
     * 头部：事务ID=1，标志=0x0100（期望递归查询），问题数=1，回答/授权/额外资源记录数均为0；
     * 查询部分：以长度前缀的标签序列表示的域名（0结尾），类型为A(1)，类为IN(1)
     */
    @Throws(IOException::class)
    private fun encodeDNSMessage(
        output: DataOutputStream,
        domainName: String
    ) {
        output.writeShort(1)
        output.writeShort(0x0100)
        output.writeShort(1)
        output.writeShort(0)
        output.writeShort(0)
        output.writeShort(0)
        encodeDomainName(output, domainName)
        output.writeShort(1)
        output.writeShort(1)
        output.flush()
    }

    /**
     * Writes each dot-separated label as a length byte followed by its bytes, then a zero byte, so
     * "a.bc" becomes 1 'a' 2 'b' 'c' 0. dropLastWhile removes the empty piece a trailing dot would
     * leave.
     */
    @Throws(IOException::class)
    private fun encodeDomainName(output: DataOutputStream, domainName: String) {
        val parts =
            domainName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        for (part in parts) {
            output.writeByte(part.length)
            output.write(part.toByteArray())
        }
        output.writeByte(0)
    }

    /**
     * Reads the active network's link properties through methods found by reflection, records
     * every non-link-local address in localIpList, and maps the families seen to a stack. Any
     * reflection failure makes runCatching fail, and the result stays NONE. The result, NONE
     * included, is also stored in currentNetStack.
     */
    private fun getIpStackFromLP(context: Context): IP {
        var tmpNetStack: IP = IP.NONE
        var containV4 = false
        var contaiV6OnV4 = false
        val ret = runCatching {
            // The flags are set locally and copied out only at the end of the block, so a failure
            // midway leaves both outer flags false.
            var containV4Loc = false
            var contaiV6OnV4Loc = false

            val currentContext = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val c = currentContext!!.javaClass
            val getActiveLinkProperties =
                c.getDeclaredMethod("getActiveLinkProperties")
            getActiveLinkProperties.setAccessible(true)
            val linkProperties = getActiveLinkProperties.invoke(currentContext)
            getActiveLinkProperties.setAccessible(false)

            var inetAddresses: List<InetAddress>? = null

            // If getAllAddresses cannot be found or invoked, inetAddresses stays null, and the
            // outer block still succeeds with no family found.
            runCatching {
                val getAllAddresses =
                    linkProperties.javaClass.getDeclaredMethod("getAllAddresses")
                getAllAddresses.setAccessible(true)
                inetAddresses =
                    getAllAddresses.invoke(linkProperties) as List<InetAddress>
                getAllAddresses.setAccessible(false)
            }

            if (inetAddresses != null) {
                for (address in inetAddresses!!) {
                    if (address is Inet6Address) {
                        // 跳过IPv6链路本地地址
                        val fixApipa = address.getHostAddress()
                        if (fixApipa.startsWith("fe80")) {
                            continue
                        }
                        localIpList.add(address.getHostAddress())
                        contaiV6OnV4Loc = true
                    }
                    if (address is Inet4Address) {
                        // 跳过IPv4链路本地地址
                        val fixApiap4 = address.getHostAddress()
                        if (fixApiap4.startsWith("169.254")) {
                            continue
                        }
                        localIpList.add(address.getHostAddress())
                        containV4Loc = true
                    }
                }
            }

            containV4 = containV4Loc
            contaiV6OnV4 = contaiV6OnV4Loc
        }
        // Both families give IPV6_V4, IPv4 alone gives IPV4_ONLY and IPv6 alone gives IPV6_ONLY. A
        // failed block or an empty address list leaves NONE.
        if (ret.isSuccess && containV4) {
            tmpNetStack = if (contaiV6OnV4) {
                IP.IPV6_V4
            } else {
                IP.IPV4_ONLY
            }
        } else if (ret.isSuccess && contaiV6OnV4) {
            tmpNetStack = IP.IPV6_ONLY
        }

        currentNetStack = tmpNetStack

        return tmpNetStack
    }


    /**
     * Decides the stack by reachability: each family counts as present when either of its two
     * resolvers returns at least one A record. The checks run one after another and each receive
     * may wait TIME_OUT, so the worst case is four 5-second waits.
     */
    private fun getNetStackFromDns(): IP {
        var ipStack =
            IP.NONE

        val v4Status: Boolean = haveV4syncDoubleCheck()
        val v6Status: Boolean = haveV6syncDoubleCheck()

        ipStack = if (v4Status && v6Status) {
            IP.IPV6_V4
        } else if (!v4Status && v6Status) {
            IP.IPV6_ONLY
        } else if (v4Status && !v6Status) {
            IP.IPV4_ONLY
        } else {
            IP.NONE
        }
        return ipStack
    }

    /**
     * Lists every interface address, ignoring loopback and scoped IPv6 addresses, and classifies
     * the stack by which lists are non-empty. If the interfaces cannot be listed, it returns NONE
     * at once.
     */
    private fun getNetStackFromInterface(): IP {
        var ipStack =
            IP.NONE
        val v4Status: MutableList<String> = java.util.ArrayList()
        val v6Status: MutableList<String> = java.util.ArrayList()
        val netInterfaces: Enumeration<NetworkInterface>? =
            runCatching { NetworkInterface.getNetworkInterfaces() }.getOrNull()
        if (netInterfaces == null) {
            return ipStack
        }

        while (netInterfaces.hasMoreElements()) {
            val next = netInterfaces.nextElement()
            val inetAddresses = next.inetAddresses
            while (inetAddresses.hasMoreElements()) {
                val element = inetAddresses.nextElement()
                if (element.isLoopbackAddress) {
                    continue
                }
                if (element is Inet6Address) {
                    // 带作用域标识（%）的IPv6地址不计入
                    if (element.getHostAddress().contains("%")) {
                        continue
                    }
                    v6Status.add(element.getHostAddress())
                } else if (element is Inet4Address) {
                    v4Status.add(element.getHostAddress())
                }
            }
        }
        ipStack = if (!v4Status.isEmpty() && !v6Status.isEmpty()) {
            IP.IPV6_V4
        } else if (!v4Status.isEmpty() && v6Status.isEmpty()) {
            IP.IPV4_ONLY
        } else if (v4Status.isEmpty() && !v6Status.isEmpty()) {
            IP.IPV6_ONLY
        } else {
            IP.NONE
        }

        return ipStack
    }

    /*
     * 将long型数低4个字节中的IP转换为点分十进制字符串
     */
    private fun longToIp(ip: Long): String {
        // Shifts each octet down and masks it, so 0xC0A80001 gives 192.168.0.1.
        return (ip shr 24 and 0xFF).toString() + "." + (ip shr 16 and 0xFF) + "." + (ip shr 8 and 0xFF) + "." + (ip and 0xFF)
    }

    /*
     * 使用UDP协议连接DNS服务器并查询
     */
    @Throws(IOException::class)
    private fun query(
        dnsServerIP: String, domainName: String,
        ipList: MutableList<String>
    ) {
        // Port 0 binds an ephemeral local port. soTimeout makes receive throw
        // SocketTimeoutException after TIME_OUT ms instead of blocking forever.
        val socket = DatagramSocket(0)
        socket.soTimeout = TIME_OUT
        val byteOutput =
            ByteArrayOutputStream(BUF_SIZE)
        val output = DataOutputStream(byteOutput)
        var input: DataInputStream? = null
        var byteInput: ByteArrayInputStream? = null
        try {
            /*
             * 请求DNS报文头部结构：
             * 0		                   15
             * ------------------------- |
             * |      Request ID        | 2bytes
             * ------------------------- |
             * |		Flags           | 2bytes
             * ------------------------| |
             * |	QDCOUNT           | 2bytes
             * ------------------------- |
             * |	ANCOUNT           | 2bytes
             * ------------------------- |
             * |	NSCOUNT           | 2bytes
             * ------------------------| |
             * |	ARCOUNT           | 2bytes
             */
            //构建查询体数据包
            encodeDNSMessage(output, domainName)
            //取出查询报文（DNS数据包）
            val data = byteOutput.toByteArray()
            //将DNS数据包装入UDP数据包中
            val ia = InetAddress.getByName(dnsServerIP)
            val packet = DatagramPacket(data, data.size, ia, PORT)
            //使用UDP发送DNS请求
            socket.send(packet)
            //调用接收方法将等待对方的DNS服务器进行响应，若没接受到数据且没有超时，则阻塞
            val buf = ByteArray(BUF_SIZE)
            val dp = DatagramPacket(buf, buf.size)
            // The stream wraps buf before receive fills it; receive writes the datagram at offset
            // 0, which is where parsing begins.
            byteInput = ByteArrayInputStream(buf)
            val finalInput = DataInputStream(byteInput)
            input = finalInput
            //将接收到的数据存入buf 并把值赋给dp
            socket.receive(dp)
            //解析响应报文
            decodeDNSMessage(finalInput, ipList)
        } catch (e: SocketTimeoutException) {
            //超时视为无结果
        } finally {
            // Each close is wrapped on its own so one failure cannot stop the rest, and the socket
            // is closed last in every case. IOExceptions other than a timeout reach the caller
            // after this cleanup.
            try {
                input?.close()
            } catch (e: Throwable) {
            }
            try {
                byteInput?.close()
            } catch (e: Throwable) {
            }
            try {
                output.close()
            } catch (e: Throwable) {
            }
            try {
                byteOutput.close()
            } catch (e: Throwable) {
            }
            socket.close()
        }
    }

    /*
     * 跳过报文中的域名：以长度前缀的标签序列，遇到长度为0的字节结束
     */
    @Throws(IOException::class)
    private fun skipDomainName(input: DataInputStream) {
        // Reads a length byte and skips that many bytes until it reads a zero length. Callers
        // check for a compression pointer themselves before calling it.
        do {
            val length: Int
            length = input.readByte().toInt()
            input.skip(length.toLong())
        } while (length != 0)
    }

    /**
     * 当前网络协议栈，尚未检测时默认为IPv4
     */
    var currentNetStack: IP
        get() = if (realNetStack == null) IP.IPV4_ONLY else realNetStack!!
        set(netStack) {
            // The getter falls back to IPV4_ONLY only while nothing has been stored. Once NONE is
            // stored, as getIpStackFromLP may do, the getter returns NONE.
            if (realNetStack != netStack) {
                realNetStack = netStack
            }
        }

    /**
     * 获取当前网络环境协议栈，此函数会更新协议栈
     */
    fun getNetworkIpStack(context: Context): IP {

        // The link-properties result wins whenever it found any family; getIpStackFromLP has
        // already stored it, and it is stored again here.
        var tmpNetStack: IP = getIpStackFromLP(context)

        if (tmpNetStack != IP.NONE) {
            currentNetStack = tmpNetStack
            return tmpNetStack
        }

        // The interface scan runs next, and the DNS probe runs only if the scan found no
        // addresses. The probe does network I/O, which Android rejects on the main thread.
        tmpNetStack = getNetStackFromInterface()

        if (tmpNetStack == IP.NONE) {
            tmpNetStack = getNetStackFromDns()
        }

        // NONE is never returned: with no evidence at all, the stack is reported and stored as
        // IPV4_ONLY.
        if (tmpNetStack == IP.NONE) {
            tmpNetStack = IP.IPV4_ONLY
        }

        currentNetStack = tmpNetStack

        return tmpNetStack
    }

    /**
     * TIME_OUT is the receive timeout in milliseconds, and PORT is the standard DNS port.
     */
    private const val TIME_OUT = 5000
    private const val PORT = 53
    private const val ALI_V6_0 = "2400:3200::1"
    private const val ALI_V6_1 = "2400:3200:baba::1"
    private const val ALI_V4_0 = "223.5.5.5"
    private const val ALI_V4_1 = "223.6.6.6"
    private const val ALI_DNS = "alidns.com"

    /**
     * 通过解析alidns.com，来判断是否有v6协议栈
     */
    fun haveV6syncDoubleCheck(): Boolean {
        // Queries the first IPv6 resolver and returns true on any A record; an empty answer or an
        // exception falls through to the second resolver, whose result decides. Any exception,
        // such as a send with no IPv6 route, counts as false.
        try {
            val ips: MutableList<String> = java.util.ArrayList()
            query(ALI_V6_0, ALI_DNS, ips)
            if (!ips.isEmpty()) {
                return true
            }
        } catch (e: Throwable) {
        }
        try {
            val ips: MutableList<String> = java.util.ArrayList()
            query(ALI_V6_1, ALI_DNS, ips)
            return !ips.isEmpty()
        } catch (e: Throwable) {
        }
        return false
    }

    /**
     * 通过解析alidns.com，来判断是否有v4协议栈
     */
    fun haveV4syncDoubleCheck(): Boolean {
        // Same two-step check against the two IPv4 resolvers: the first non-empty answer returns
        // true, and a double failure returns false.
        try {
            val ips: MutableList<String> = java.util.ArrayList()
            query(ALI_V4_0, ALI_DNS, ips)
            if (!ips.isEmpty()) {
                return true
            }
        } catch (e: Throwable) {
        }
        try {
            val ips: MutableList<String> = java.util.ArrayList()
            query(ALI_V4_1, ALI_DNS, ips)
            return !ips.isEmpty()
        } catch (e: Throwable) {
        }
        return false
    }
}
