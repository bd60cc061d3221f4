#!/usr/bin/perl
# Rewrites an unpacked AAR's res/ in place so that Debian's aapt (v1, framework API 29) reads it:
# aapt2-only syntax (<id>, <macro>, fraction dimens) becomes aapt v1 syntax, folders for API 30+
# go, and framework attributes that API 29 lacks are renamed (in styleables) or dropped.
# Usage: aar-res-fix.pl <res dir> <file listing the framework's attr names>
use strict;
use warnings;
use File::Find;
use File::Path qw(remove_tree);

my ($res, $attrsFile) = @ARGV;
open my $fh, '<', $attrsFile or die "$attrsFile: $!";
my %known = map { chomp; ($_ => 1) } <$fh>;
close $fh;

# resources of API 30 and later cannot be compiled against API 29's framework-res.apk
opendir my $dh, $res or die "$res: $!";
for my $d (readdir $dh) {
    remove_tree("$res/$d") if $d =~ /-v(\d+)(?:-|$)/ && $1 > 29;
}
closedir $dh;

my @files;
find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
my (%text, %orig);
for my $f (@files) {
    local $/;
    open my $in, '<', $f or die "$f: $!";
    $orig{$f} = $text{$f} = <$in>;
    close $in;
}

# <macro name="x">value</macro>, aapt2 only: put each value in place of @macro/x
my %macro;
for my $f (grep { m{/values[^/]*/} } @files) {
    while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
    $text{$f} =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
}
for my $f (@files) {
    for (1 .. 5) { last unless $text{$f} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
}

for my $f (@files) {
    my $t = $text{$f};
    if ($f =~ m{/values[^/]*/}) {
        $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $t =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        $t =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
        $t =~ s{(<declare-styleable\b.*?</declare-styleable>)}{fix_styleable($1)}gse;
        # styles: items for framework attributes that API 29 does not have
        $t =~ s{\s*<item\s+name="android:(\w+)"[^>]*>[^<]*</item>}{$known{$1} ? $& : ""}ge;
    } else {
        $t =~ s{"\@id/}{"\@+id/}g;
    }
    # framework attributes that API 29 does not have, set in layouts, drawables, colours
    $t =~ s{\s+android:(\w+)="[^"]*"}{$known{$1} || $1 eq 'layout' ? $& : ""}ge;
    if ($t ne $orig{$f}) {
        open my $out, '>', $f or die "$f: $!";
        print $out $t;
        close $out;
    }
}

sub fix_styleable {
    my ($s) = @_;
    my %seen;
    $s =~ s{(\s*)<attr\s+([^>]*?)(/?)>}{
        my ($ws, $body, $close) = ($1, $2, $3);
        my ($name) = $body =~ /name="([^"]+)"/;
        if ($name =~ /^android:(\w+)$/) {
            if ($known{$1}) { $body =~ s/\s*format="[^"]*"//; }
            else { $body = qq{name="android_$1" format="reference|color|dimension|float|integer|boolean|string|fraction"}; }
        }
        ($name && $seen{$name}++) ? "" : "$ws<attr $body$close>";
    }ge;
    return $s;
}
